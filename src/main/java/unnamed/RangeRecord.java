/*
 * A BaseRecord that carries mutable long start, end and position fields.
 */
package unnamed;

public final class RangeRecord extends BaseRecord {
    public long start;
    public long end;
    public long position;

    public RangeRecord(RecordOwner owner, RecordScope scope) {
        super(owner, scope);
    }
}
