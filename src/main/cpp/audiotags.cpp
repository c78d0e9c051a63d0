// The native side of fun.upup.musicfree.audiotags.TagLibNative, on TagLib 1.13.
// Every call owns the fd it is given and closes it on every path. Strings cross as UTF-16.
#include <jni.h>
#include <unistd.h>
#include <cstring>
#include <vector>

#include <taglib/aifffile.h>
#include <taglib/apefile.h>
#include <taglib/apetag.h>
#include <taglib/asffile.h>
#include <taglib/attachedpictureframe.h>
#include <taglib/fileref.h>
#include <taglib/flacfile.h>
#include <taglib/id3v2tag.h>
#include <taglib/mp4file.h>
#include <taglib/mpcfile.h>
#include <taglib/mpegfile.h>
#include <taglib/oggflacfile.h>
#include <taglib/opusfile.h>
#include <taglib/speexfile.h>
#include <taglib/tfilestream.h>
#include <taglib/tpropertymap.h>
#include <taglib/trueaudiofile.h>
#include <taglib/vorbisfile.h>
#include <taglib/wavfile.h>
#include <taglib/wavpackfile.h>
#include <taglib/xiphcomment.h>

using namespace TagLib;

namespace {

const char *kApeCover = "COVER ART (FRONT)";

struct Picture {
  ByteVector data;
  String mime;
  String description;
  int type;
};

String sniffMime(const ByteVector &d) {
  if (d.startsWith(ByteVector("\xFF\xD8\xFF", 3))) return "image/jpeg";
  if (d.startsWith(ByteVector("\x89PNG", 4))) return "image/png";
  if (d.size() >= 12 && d.startsWith("RIFF") && d.mid(8, 4) == "WEBP") return "image/webp";
  if (d.startsWith("GIF")) return "image/gif";
  return "";
}

ID3v2::Tag *id3v2(File *f, bool create) {
  if (auto *m = dynamic_cast<MPEG::File *>(f)) return m->ID3v2Tag(create);
  if (auto *w = dynamic_cast<RIFF::WAV::File *>(f)) return w->ID3v2Tag();
  if (auto *a = dynamic_cast<RIFF::AIFF::File *>(f)) return a->tag();
  if (auto *t = dynamic_cast<TrueAudio::File *>(f)) return t->ID3v2Tag(create);
  return nullptr;
}

Ogg::XiphComment *xiph(File *f) {
  if (auto *v = dynamic_cast<Ogg::Vorbis::File *>(f)) return v->tag();
  if (auto *o = dynamic_cast<Ogg::Opus::File *>(f)) return o->tag();
  if (auto *s = dynamic_cast<Ogg::Speex::File *>(f)) return s->tag();
  if (auto *l = dynamic_cast<Ogg::FLAC::File *>(f)) return l->tag();
  return nullptr;
}

APE::Tag *ape(File *f, bool create) {
  if (auto *a = dynamic_cast<APE::File *>(f)) return a->APETag(create);
  if (auto *w = dynamic_cast<WavPack::File *>(f)) return w->APETag(create);
  if (auto *m = dynamic_cast<MPC::File *>(f)) return m->APETag(create);
  return nullptr;
}

void addFlacPictures(const List<FLAC::Picture *> &list, std::vector<Picture> &out) {
  for (auto *p : list) out.push_back({p->data(), p->mimeType(), p->description(), p->type()});
}

std::vector<Picture> readPictures(File *f) {
  std::vector<Picture> out;
  if (auto *t = id3v2(f, false)) {
    for (auto *frame : t->frameList("APIC")) {
      if (auto *a = dynamic_cast<ID3v2::AttachedPictureFrame *>(frame))
        out.push_back({a->picture(), a->mimeType(), a->description(), a->type()});
    }
  } else if (auto *flac = dynamic_cast<FLAC::File *>(f)) {
    addFlacPictures(flac->pictureList(), out);
  } else if (auto *x = xiph(f)) {
    addFlacPictures(x->pictureList(), out);
  } else if (auto *mp4 = dynamic_cast<MP4::File *>(f)) {
    if (mp4->tag() && mp4->tag()->contains("covr")) {
      for (const auto &art : mp4->tag()->item("covr").toCoverArtList())
        out.push_back({art.data(), sniffMime(art.data()), "", 3});
    }
  } else if (auto *asf = dynamic_cast<ASF::File *>(f)) {
    if (asf->tag() && asf->tag()->contains("WM/Picture")) {
      for (const auto &attr : asf->tag()->attribute("WM/Picture")) {
        ASF::Picture p = attr.toPicture();
        if (p.isValid()) out.push_back({p.picture(), p.mimeType(), p.description(), p.type()});
      }
    }
  } else if (auto *a = ape(f, false)) {
    if (a->itemListMap().contains(kApeCover)) {
      ByteVector raw = a->itemListMap()[kApeCover].binaryData();
      int zero = raw.find('\0');
      if (zero >= 0) {
        ByteVector data = raw.mid(zero + 1);
        out.push_back({data, sniffMime(data), String(raw.mid(0, zero), String::UTF8), 3});
      }
    }
  }
  return out;
}

// Removes every picture and adds `pic` when given. False when the format holds no pictures.
bool writePictures(File *f, const Picture *pic) {
  if (auto *t = id3v2(f, true)) {
    t->removeFrames("APIC");
    if (pic) {
      auto *frame = new ID3v2::AttachedPictureFrame;
      frame->setPicture(pic->data);
      frame->setMimeType(pic->mime);
      frame->setType(ID3v2::AttachedPictureFrame::FrontCover);
      t->addFrame(frame);
    }
    return true;
  }
  auto flacPicture = [pic]() {
    auto *p = new FLAC::Picture;
    p->setData(pic->data);
    p->setMimeType(pic->mime);
    p->setType(FLAC::Picture::FrontCover);
    return p;
  };
  if (auto *flac = dynamic_cast<FLAC::File *>(f)) {
    flac->removePictures();
    if (pic) flac->addPicture(flacPicture());
    return true;
  }
  if (auto *x = xiph(f)) {
    x->removeAllPictures();
    if (pic) x->addPicture(flacPicture());
    return true;
  }
  if (auto *mp4 = dynamic_cast<MP4::File *>(f)) {
    mp4->tag()->removeItem("covr");
    if (pic) {
      MP4::CoverArt::Format format = pic->mime == "image/png" ? MP4::CoverArt::PNG
          : pic->mime == "image/gif" ? MP4::CoverArt::GIF : MP4::CoverArt::JPEG;
      MP4::CoverArtList list;
      list.append(MP4::CoverArt(format, pic->data));
      mp4->tag()->setItem("covr", MP4::Item(list));
    }
    return true;
  }
  if (auto *asf = dynamic_cast<ASF::File *>(f)) {
    asf->tag()->removeItem("WM/Picture");
    if (pic) {
      ASF::Picture p;
      p.setPicture(pic->data);
      p.setMimeType(pic->mime);
      p.setType(ASF::Picture::FrontCover);
      asf->tag()->setAttribute("WM/Picture", ASF::Attribute(p));
    }
    return true;
  }
  if (auto *a = ape(f, true)) {
    a->removeItem(kApeCover);
    if (pic) {
      ByteVector raw("cover.jpg");
      raw.append('\0');
      raw.append(pic->data);
      a->setData(kApeCover, raw);
    }
    return true;
  }
  return false;
}

jstring toJava(JNIEnv *env, const String &s) {
  ByteVector utf16 = s.data(String::UTF16LE);
  std::vector<jchar> chars(utf16.size() / 2);
  if (!chars.empty()) std::memcpy(chars.data(), utf16.data(), chars.size() * 2);
  return env->NewString(chars.data(), static_cast<jsize>(chars.size()));
}

String fromJava(JNIEnv *env, jstring s) {
  if (!s) return String();
  jsize length = env->GetStringLength(s);
  const jchar *chars = env->GetStringChars(s, nullptr);
  ByteVector utf16(reinterpret_cast<const char *>(chars), static_cast<unsigned int>(length) * 2);
  env->ReleaseStringChars(s, chars);
  return String(utf16, String::UTF16LE);
}

jobjectArray stringArray(JNIEnv *env, const StringList &list) {
  jobjectArray array = env->NewObjectArray(list.size(), env->FindClass("java/lang/String"), nullptr);
  jsize i = 0;
  for (const auto &s : list) {
    jstring js = toJava(env, s);
    env->SetObjectArrayElement(array, i++, js);
    env->DeleteLocalRef(js);
  }
  return array;
}

jobject tagResult(JNIEnv *env, int code, const PropertyMap &map, AudioProperties *audio, bool hasCover) {
  jclass props = env->FindClass("fun/upup/musicfree/audiotags/AudioProps");
  jobject audioObject = env->NewObject(props, env->GetMethodID(props, "<init>", "(JJJI)V"),
      (jlong)(audio ? audio->lengthInMilliseconds() : 0), (jlong)(audio ? audio->bitrate() : 0),
      (jlong)(audio ? audio->sampleRate() : 0), (jint)(audio ? audio->channels() : 0));
  StringList keys;
  for (const auto &entry : map) keys.append(entry.first);
  jobjectArray keyArray = stringArray(env, keys);
  jobjectArray valueArray = env->NewObjectArray(keys.size(), env->FindClass("[Ljava/lang/String;"), nullptr);
  jsize i = 0;
  for (const auto &entry : map) {
    jobjectArray values = stringArray(env, entry.second);
    env->SetObjectArrayElement(valueArray, i++, values);
    env->DeleteLocalRef(values);
  }
  jclass result = env->FindClass("fun/upup/musicfree/audiotags/NativeTagResult");
  return env->NewObject(result,
      env->GetMethodID(result, "<init>",
          "(I[Ljava/lang/String;[[Ljava/lang/String;Lfun/upup/musicfree/audiotags/AudioProps;Z)V"),
      (jint)code, keyArray, valueArray, audioObject, (jboolean)hasCover);
}

jobject coverResult(JNIEnv *env, int code, const Picture *pic) {
  jobject cover = nullptr;
  if (pic) {
    jbyteArray bytes = env->NewByteArray(pic->data.size());
    env->SetByteArrayRegion(bytes, 0, pic->data.size(), reinterpret_cast<const jbyte *>(pic->data.data()));
    String mime = pic->mime.isEmpty() ? sniffMime(pic->data) : pic->mime;
    jclass coverClass = env->FindClass("fun/upup/musicfree/audiotags/CoverBytes");
    cover = env->NewObject(coverClass,
        env->GetMethodID(coverClass, "<init>", "([BLjava/lang/String;Ljava/lang/String;)V"),
        bytes, toJava(env, mime), toJava(env, pic->description));
  }
  jclass result = env->FindClass("fun/upup/musicfree/audiotags/CoverReadResult");
  return env->NewObject(result,
      env->GetMethodID(result, "<init>", "(ILfun/upup/musicfree/audiotags/CoverBytes;)V"), (jint)code, cover);
}

// Opens the fd as a stream that closes it; an fd that can't be opened is closed here.
bool openStream(FileStream *&stream, int fd, bool readOnly) {
  if (fd < 0) return false;
  stream = new FileStream(fd, readOnly);
  if (!stream->isOpen()) {
    delete stream;
    stream = nullptr;
    close(fd);
    return false;
  }
  return true;
}

}  // namespace

extern "C" JNIEXPORT jobject JNICALL
Java_fun_upup_musicfree_audiotags_TagLibNative_nativeReadTags(JNIEnv *env, jobject, jint fd) {
  FileStream *stream;
  if (!openStream(stream, fd, true)) return tagResult(env, 4, PropertyMap(), nullptr, false);
  jobject result;
  {
    FileRef ref(stream, true, AudioProperties::Average);
    if (ref.isNull()) {
      result = tagResult(env, 2, PropertyMap(), nullptr, false);
    } else {
      result = tagResult(env, 0, ref.file()->properties(), ref.audioProperties(),
          !readPictures(ref.file()).empty());
    }
  }
  delete stream;
  return result;
}

extern "C" JNIEXPORT jint JNICALL
Java_fun_upup_musicfree_audiotags_TagLibNative_nativeWriteTags(JNIEnv *env, jobject, jint fd,
    jobjectArray setKeys, jobjectArray setValues, jobjectArray removeFields, jint coverOp,
    jbyteArray coverData, jstring coverMime) {
  jsize keyCount = env->GetArrayLength(setKeys);
  if (keyCount != env->GetArrayLength(setValues) || coverOp < 0 || coverOp > 2 ||
      (coverOp == 2 && (!coverData || !coverMime))) {
    if (fd >= 0) close(fd);
    return 5;
  }
  FileStream *stream;
  if (!openStream(stream, fd, false)) return 4;
  if (stream->readOnly()) {
    delete stream;
    return 4;
  }
  int status;
  {
    FileRef ref(stream, false);
    if (ref.isNull()) {
      status = 2;
    } else {
      File *file = ref.file();
      PropertyMap map = file->properties();
      for (jsize i = 0; i < env->GetArrayLength(removeFields); i++) {
        auto key = (jstring)env->GetObjectArrayElement(removeFields, i);
        map.erase(fromJava(env, key));
        env->DeleteLocalRef(key);
      }
      for (jsize i = 0; i < keyCount; i++) {
        auto key = (jstring)env->GetObjectArrayElement(setKeys, i);
        auto values = (jobjectArray)env->GetObjectArrayElement(setValues, i);
        StringList list;
        for (jsize j = 0; j < env->GetArrayLength(values); j++) {
          auto value = (jstring)env->GetObjectArrayElement(values, j);
          list.append(fromJava(env, value));
          env->DeleteLocalRef(value);
        }
        if (list.isEmpty()) map.erase(fromJava(env, key)); else map.replace(fromJava(env, key), list);
        env->DeleteLocalRef(key);
        env->DeleteLocalRef(values);
      }
      bool partial = !file->setProperties(map).isEmpty();
      if (coverOp != 0) {
        Picture pic;
        if (coverOp == 2) {
          jsize size = env->GetArrayLength(coverData);
          std::vector<jbyte> bytes(size);
          env->GetByteArrayRegion(coverData, 0, size, bytes.data());
          pic = {ByteVector(reinterpret_cast<const char *>(bytes.data()), size), fromJava(env, coverMime), "", 3};
        }
        if (!writePictures(file, coverOp == 2 ? &pic : nullptr)) partial = true;
      }
      status = !file->save() ? 4 : partial ? 3 : 0;
    }
  }
  delete stream;
  return status;
}

extern "C" JNIEXPORT jobject JNICALL
Java_fun_upup_musicfree_audiotags_TagLibNative_nativeReadPrimaryCover(JNIEnv *env, jobject, jint fd) {
  FileStream *stream;
  if (!openStream(stream, fd, true)) return coverResult(env, 4, nullptr);
  jobject result;
  {
    FileRef ref(stream, false);
    if (ref.isNull()) {
      result = coverResult(env, 2, nullptr);
    } else {
      std::vector<Picture> pictures = readPictures(ref.file());
      const Picture *chosen = pictures.empty() ? nullptr : &pictures[0];
      for (const auto &p : pictures) {
        if (p.type == 3) {
          chosen = &p;
          break;
        }
      }
      result = coverResult(env, 0, chosen);
    }
  }
  delete stream;
  return result;
}
