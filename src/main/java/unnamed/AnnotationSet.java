/*
 * Exposes the annotations of a source element as resolved annotations. A memoized function, built
 * from the storage manager at construction, turns each source annotation into a resolved one, so
 * repeated lookups of the same annotation reuse one result. Both lookups and iteration combine the
 * element's own annotations with an extra mapped annotation found through AnnotationMapper.
 */
package unnamed;

import java.util.Iterator;

public final class AnnotationSet implements AnnotationContainer {
    public final ResolverContext storage;
    public final AnnotationOwner annotated;
    public final boolean source;
    public final UnaryFunction mapper;

    public AnnotationSet(ResolverContext storage, AnnotationOwner annotated, boolean source) {
        this.storage = storage;
        this.annotated = annotated;
        this.source = source;
        // The memoized function is keyed by the source annotation object, so findAnnotation and
        // iterator share cached results.
        this.mapper = ((ResolverComponents) this.storage.components).storageManager.createMemoizedFunction(new IndexedLambda(18, this));
    }

    @Override
    public boolean contains(QualifiedName fqName) {
        return AnnotationQueries.hasAnnotation(this, fqName);
    }

    @Override
    public ResolvedAnnotation findAnnotation(QualifiedName fqName) {
        SourceAnnotation javaAnnotation = this.annotated.findJavaAnnotation(fqName);
        ResolvedAnnotation mapped = javaAnnotation != null ? (ResolvedAnnotation) this.mapper.invoke(javaAnnotation) : null;
        // When the element has no direct match, or the mapper yields null, the lookup falls back
        // to AnnotationMapper's mapped annotation for the same name.
        if (mapped != null) {
            return mapped;
        }
        DescriptorName annotationName = AnnotationMapper.ANNOTATION_NAME;
        return AnnotationMapper.findMappedJavaAnnotation(fqName, this.annotated, this.storage);
    }

    @Override
    public boolean isEmpty() {
        // Only the element's own annotations are checked, so the extra annotation that iterator
        // adds does not make the set non-empty.
        return this.annotated.getAnnotations().isEmpty();
    }

    @Override
    public Iterator iterator() {
        IndexedSequence annotations = IterableUtils.asSequence(this.annotated.getAnnotations());
        MappingSequence mappedAnnotations = new MappingSequence(annotations, this.mapper);
        DescriptorName annotationName = AnnotationMapper.ANNOTATION_NAME;
        MappedAnnotation mappedAnnotation = AnnotationMapper.findMappedJavaAnnotation(BuiltinNames.MAPPED_ANNOTATION, this.annotated, this.storage);
        // The mapped source annotations come first, followed by the single built-in mapped
        // annotation, and the filter then applies to both.
        FlatSequence all = SequenceUtils.flatten(ArrayExtensions.asSequence(new ItemSequence[]{mappedAnnotations, new IndexedSequence(4, mappedAnnotation)}));
        FilterSequence filtered = new FilterSequence(all, false, new IndexedPredicate(5));
        return new SequenceIterator(filtered);
    }
}
