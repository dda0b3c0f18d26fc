/*
 * Holds one record of 35 optional fields and encodes it in the protobuf wire format. Each field
 * has a has-method that reads one bit from presenceBits (the first 32 fields) or presenceBits2
 * (the last three), plus a getter. String fields keep either a String or its UTF-8 ByteString and
 * switch form lazily: getters cache decoded text, and the private byte accessors cache encoded
 * bytes. getSerializedSize sums the encoded size of every set field and caches it, and writeTo
 * calls it before writing the same set fields in ascending field-number order. A shared default
 * instance with empty values backs getDefaultInstance, while newBuilder and toBuilder hand
 * construction to RecordBuilder.
 */
package com.appbrain.message;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Internal;
import java.io.IOException;

/**
 * Fields are package-private, so other classes in this package can set values and presence bits
 * directly; the methods here only read them, apart from switching string fields between String and
 * ByteString form.
 */
public final class RecordMessage extends BaseMessage {
  /**
   * Built once in the static block, which sets no presence bits, so each has-method on it returns
   * false while its getters return empty strings, zero or ByteString.EMPTY.
   */
  private static final RecordMessage defaultInstance;
  /**
   * Field 1, encoded as int64 and written only when bit 0x1 of presenceBits is set.
   */
  long timestamp_;
  /**
   * Field 2, also a long; like timestamp_, it is sized with computeInt64Size and written with
   * writeInt64.
   */
  long durationMs_;
  // String fields hold either a String or its encoded bytes form.
  Object name_;
  Object title_;
  Object url_;
  Object description_;
  Object author_;
  Object version_;
  Object language_;
  int width_;
  int height_;
  /**
   * Field number 12 is unused, so path_ is field 13 and follows height_ at 11 on the wire.
   */
  Object path_;
  Object host_;
  Object token_;
  Object email_;
  Object region_;
  Object locale_;
  Object country_;
  int rank_;
  Object label_;
  int offset_;
  int limit_;
  int total_;
  int retryCount_;
  int maxRetries_;
  int timeoutMs_;
  int pageSize_;
  int pageOffset_;
  int batchSize_;
  int queueLimit_;
  Object extraData_;
  int sequence_;
  Object extraTag_;
  /**
   * Unlike the string fields, raw byte fields are stored only as ByteString and written as they
   * are, with no UTF-8 handling.
   */
  ByteString signature_;
  ByteString payload_;

  public static RecordMessage getDefaultInstance() {
    return defaultInstance;
  }

  public static RecordBuilder newBuilder() {
    return RecordBuilder.create();
  }

  /**
   * Starts from an empty builder and copies the prototype's values into it through mergeFrom;
   * toBuilder goes through this path.
   */
  public static RecordBuilder newBuilder(RecordMessage prototype) {
    return RecordBuilder.create().mergeFrom(prototype);
  }

  /**
   * Passes (byte) 0 to the BaseMessage constructor; the package-private char constructor below
   * reaches it, so same-package code can create instances.
   */
  private RecordMessage() {
    super((byte) 0);
  }

  // Used only to create the default instance.
  private RecordMessage(byte unused) {
  }

  /**
   * Runs the no-argument constructor, giving a new instance whose presence bits are all clear.
   */
  RecordMessage(char unused) {
    this();
  }

  static {
    // Gives each field its empty value: "" for string fields, 0 for numbers and ByteString.EMPTY
    // for raw bytes. Getters on the default instance therefore never meet a null value.
    defaultInstance = new RecordMessage((byte) 0);
    defaultInstance.timestamp_ = 0L;
    defaultInstance.durationMs_ = 0L;
    defaultInstance.name_ = "";
    defaultInstance.title_ = "";
    defaultInstance.url_ = "";
    defaultInstance.description_ = "";
    defaultInstance.author_ = "";
    defaultInstance.version_ = "";
    defaultInstance.language_ = "";
    defaultInstance.width_ = 0;
    defaultInstance.height_ = 0;
    defaultInstance.path_ = "";
    defaultInstance.host_ = "";
    defaultInstance.token_ = "";
    defaultInstance.email_ = "";
    defaultInstance.region_ = "";
    defaultInstance.locale_ = "";
    defaultInstance.country_ = "";
    defaultInstance.rank_ = 0;
    defaultInstance.label_ = "";
    defaultInstance.offset_ = 0;
    defaultInstance.limit_ = 0;
    defaultInstance.total_ = 0;
    defaultInstance.retryCount_ = 0;
    defaultInstance.maxRetries_ = 0;
    defaultInstance.timeoutMs_ = 0;
    defaultInstance.pageSize_ = 0;
    defaultInstance.pageOffset_ = 0;
    defaultInstance.batchSize_ = 0;
    defaultInstance.queueLimit_ = 0;
    defaultInstance.extraData_ = "";
    defaultInstance.sequence_ = 0;
    defaultInstance.extraTag_ = "";
    defaultInstance.signature_ = ByteString.EMPTY;
    defaultInstance.payload_ = ByteString.EMPTY;
  }

  /**
   * Bit 0x1 of presenceBits tracks timestamp_, and each later field uses the next bit up, through
   * 0x80000000 for sequence_. These masks must match the ones in getSerializedSize and writeTo.
   */
  public boolean hasTimestamp() {
    if ((presenceBits & 0x1) == 0x1) {
      return true;
    } else {
      return false;
    }
  }

  public long getTimestamp() {
    return timestamp_;
  }

  public boolean hasDurationMs() {
    if ((presenceBits & 0x2) == 0x2) {
      return true;
    } else {
      return false;
    }
  }

  public long getDurationMs() {
    return durationMs_;
  }

  public boolean hasName() {
    if ((presenceBits & 0x4) == 0x4) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The decoded String replaces the stored bytes only when they are valid UTF-8. Otherwise the
   * bytes stay stored and every call decodes them again.
   */
  public String getName() {
    // Reading the field once into a local keeps the type check and the cast on the same value,
    // even if name_ is replaced between them.
    Object ref = name_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      // For example, stored bytes 0x68 0x69 decode to "hi" and are replaced by that String.
      // Malformed bytes decode with replacement characters instead, and keeping the bytes lets
      // writeTo still emit exactly what was stored.
      if (Internal.isValidUtf8(bs)) {
        name_ = s;
      }
      return s;
    }
  }

  /**
   * Encodes a stored String once with copyFromUtf8 and keeps the bytes in its place, so
   * getSerializedSize and writeTo reuse them; a later getName call may turn the field back into a
   * String.
   */
  private ByteString getNameBytes() {
    Object ref = name_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      name_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasTitle() {
    if ((presenceBits & 0x8) == 0x8) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Uses the same lazy String and ByteString scheme as getName; every string getter below repeats
   * it on its own field.
   */
  public String getTitle() {
    Object ref = title_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        title_ = s;
      }
      return s;
    }
  }

  private ByteString getTitleBytes() {
    Object ref = title_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      title_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasUrl() {
    if ((presenceBits & 0x10) == 0x10) {
      return true;
    } else {
      return false;
    }
  }

  public String getUrl() {
    Object ref = url_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        url_ = s;
      }
      return s;
    }
  }

  private ByteString getUrlBytes() {
    Object ref = url_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      url_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasDescription() {
    if ((presenceBits & 0x20) == 0x20) {
      return true;
    } else {
      return false;
    }
  }

  public String getDescription() {
    Object ref = description_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        description_ = s;
      }
      return s;
    }
  }

  private ByteString getDescriptionBytes() {
    Object ref = description_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      description_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasAuthor() {
    if ((presenceBits & 0x40) == 0x40) {
      return true;
    } else {
      return false;
    }
  }

  public String getAuthor() {
    Object ref = author_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        author_ = s;
      }
      return s;
    }
  }

  private ByteString getAuthorBytes() {
    Object ref = author_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      author_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasVersion() {
    if ((presenceBits & 0x80) == 0x80) {
      return true;
    } else {
      return false;
    }
  }

  public String getVersion() {
    Object ref = version_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        version_ = s;
      }
      return s;
    }
  }

  private ByteString getVersionBytes() {
    Object ref = version_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      version_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasLanguage() {
    if ((presenceBits & 0x100) == 0x100) {
      return true;
    } else {
      return false;
    }
  }

  public String getLanguage() {
    Object ref = language_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        language_ = s;
      }
      return s;
    }
  }

  private ByteString getLanguageBytes() {
    Object ref = language_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      language_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Int fields such as width_ are encoded as int32 varints, so a negative value costs ten bytes,
   * the same as its sign-extended int64 form.
   */
  public boolean hasWidth() {
    if ((presenceBits & 0x200) == 0x200) {
      return true;
    } else {
      return false;
    }
  }

  public int getWidth() {
    return width_;
  }

  public boolean hasHeight() {
    if ((presenceBits & 0x400) == 0x400) {
      return true;
    } else {
      return false;
    }
  }

  public int getHeight() {
    return height_;
  }

  public boolean hasPath() {
    if ((presenceBits & 0x800) == 0x800) {
      return true;
    } else {
      return false;
    }
  }

  public String getPath() {
    Object ref = path_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        path_ = s;
      }
      return s;
    }
  }

  private ByteString getPathBytes() {
    Object ref = path_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      path_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasHost() {
    if ((presenceBits & 0x1000) == 0x1000) {
      return true;
    } else {
      return false;
    }
  }

  public String getHost() {
    Object ref = host_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        host_ = s;
      }
      return s;
    }
  }

  private ByteString getHostBytes() {
    Object ref = host_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      host_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasToken() {
    if ((presenceBits & 0x2000) == 0x2000) {
      return true;
    } else {
      return false;
    }
  }

  public String getToken() {
    Object ref = token_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        token_ = s;
      }
      return s;
    }
  }

  private ByteString getTokenBytes() {
    Object ref = token_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      token_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasEmail() {
    if ((presenceBits & 0x4000) == 0x4000) {
      return true;
    } else {
      return false;
    }
  }

  public String getEmail() {
    Object ref = email_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        email_ = s;
      }
      return s;
    }
  }

  private ByteString getEmailBytes() {
    Object ref = email_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      email_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasRegion() {
    if ((presenceBits & 0x8000) == 0x8000) {
      return true;
    } else {
      return false;
    }
  }

  public String getRegion() {
    Object ref = region_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        region_ = s;
      }
      return s;
    }
  }

  private ByteString getRegionBytes() {
    Object ref = region_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      region_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasLocale() {
    if ((presenceBits & 0x10000) == 0x10000) {
      return true;
    } else {
      return false;
    }
  }

  public String getLocale() {
    Object ref = locale_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        locale_ = s;
      }
      return s;
    }
  }

  private ByteString getLocaleBytes() {
    Object ref = locale_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      locale_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasCountry() {
    if ((presenceBits & 0x20000) == 0x20000) {
      return true;
    } else {
      return false;
    }
  }

  public String getCountry() {
    Object ref = country_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        country_ = s;
      }
      return s;
    }
  }

  private ByteString getCountryBytes() {
    Object ref = country_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      country_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasRank() {
    if ((presenceBits & 0x40000) == 0x40000) {
      return true;
    } else {
      return false;
    }
  }

  public int getRank() {
    return rank_;
  }

  public boolean hasLabel() {
    if ((presenceBits & 0x80000) == 0x80000) {
      return true;
    } else {
      return false;
    }
  }

  public String getLabel() {
    Object ref = label_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        label_ = s;
      }
      return s;
    }
  }

  private ByteString getLabelBytes() {
    Object ref = label_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      label_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasOffset() {
    if ((presenceBits & 0x100000) == 0x100000) {
      return true;
    } else {
      return false;
    }
  }

  public int getOffset() {
    return offset_;
  }

  public boolean hasLimit() {
    if ((presenceBits & 0x200000) == 0x200000) {
      return true;
    } else {
      return false;
    }
  }

  public int getLimit() {
    return limit_;
  }

  public boolean hasTotal() {
    if ((presenceBits & 0x400000) == 0x400000) {
      return true;
    } else {
      return false;
    }
  }

  public int getTotal() {
    return total_;
  }

  public boolean hasRetryCount() {
    if ((presenceBits & 0x800000) == 0x800000) {
      return true;
    } else {
      return false;
    }
  }

  public int getRetryCount() {
    return retryCount_;
  }

  public boolean hasMaxRetries() {
    if ((presenceBits & 0x1000000) == 0x1000000) {
      return true;
    } else {
      return false;
    }
  }

  public int getMaxRetries() {
    return maxRetries_;
  }

  public boolean hasTimeoutMs() {
    if ((presenceBits & 0x2000000) == 0x2000000) {
      return true;
    } else {
      return false;
    }
  }

  public int getTimeoutMs() {
    return timeoutMs_;
  }

  public boolean hasPageSize() {
    if ((presenceBits & 0x4000000) == 0x4000000) {
      return true;
    } else {
      return false;
    }
  }

  public int getPageSize() {
    return pageSize_;
  }

  public boolean hasPageOffset() {
    if ((presenceBits & 0x8000000) == 0x8000000) {
      return true;
    } else {
      return false;
    }
  }

  public int getPageOffset() {
    return pageOffset_;
  }

  public boolean hasBatchSize() {
    if ((presenceBits & 0x10000000) == 0x10000000) {
      return true;
    } else {
      return false;
    }
  }

  public int getBatchSize() {
    return batchSize_;
  }

  public boolean hasQueueLimit() {
    if ((presenceBits & 0x20000000) == 0x20000000) {
      return true;
    } else {
      return false;
    }
  }

  public int getQueueLimit() {
    return queueLimit_;
  }

  public boolean hasExtraData() {
    if ((presenceBits & 0x40000000) == 0x40000000) {
      return true;
    } else {
      return false;
    }
  }

  public String getExtraData() {
    Object ref = extraData_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        extraData_ = s;
      }
      return s;
    }
  }

  private ByteString getExtraDataBytes() {
    Object ref = extraData_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      extraData_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * 0x80000000 is the int sign bit, so both sides of this comparison are the negative int
   * -2147483648 when the bit is set, and the test works as it does for the other bits.
   */
  public boolean hasSequence() {
    if ((presenceBits & 0x80000000) == 0x80000000) {
      return true;
    } else {
      return false;
    }
  }

  public int getSequence() {
    return sequence_;
  }

  /**
   * presenceBits is full after 32 fields, so extraTag_, signature_ and payload_ use bits 0x1, 0x2
   * and 0x4 of presenceBits2.
   */
  public boolean hasExtraTag() {
    if ((presenceBits2 & 0x1) == 0x1) {
      return true;
    } else {
      return false;
    }
  }

  public String getExtraTag() {
    Object ref = extraTag_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        extraTag_ = s;
      }
      return s;
    }
  }

  private ByteString getExtraTagBytes() {
    Object ref = extraTag_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      extraTag_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public boolean hasSignature() {
    if ((presenceBits2 & 0x2) == 0x2) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * ByteString is immutable, so returning the stored value lets callers read this message's bytes
   * but not change them.
   */
  public ByteString getSignature() {
    return signature_;
  }

  public boolean hasPayload() {
    if ((presenceBits2 & 0x4) == 0x4) {
      return true;
    } else {
      return false;
    }
  }

  public ByteString getPayload() {
    return payload_;
  }

  /**
   * -1 means not yet computed; this code only ever stores 1.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * No field checks run here, so the first call records 1 and every call returns true.
   */
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized != -1) {
      if (isInitialized == 1) {
        return true;
      } else {
        return false;
      }
    }

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * -1 marks the size as not yet computed. Once the size is set it is returned as is, so if fields
   * changed after the first call, the cached size and the bytes written would disagree.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }

    // Each set field adds its tag size plus its encoded value size, and unset fields add nothing,
    // so a message with no bits set sizes to 0.
    size = 0;
    if ((presenceBits & 0x1) == 0x1) {
      // For example, timestamp_ = 1 adds one tag byte for field 1 and one varint byte, 2 in all; a
      // negative long takes ten value bytes.
      size += CodedOutputStream.computeInt64Size(1, timestamp_);
    }
    if ((presenceBits & 0x2) == 0x2) {
      size += CodedOutputStream.computeInt64Size(2, durationMs_);
    }
    if ((presenceBits & 0x4) == 0x4) {
      // Bytes fields add a tag, a length prefix and the data, so name "abc" gives 1 + 1 + 3 = 5.
      // Calling getNameBytes here also leaves name_ in byte form for writeTo.
      size += CodedOutputStream.computeBytesSize(3, getNameBytes());
    }
    if ((presenceBits & 0x8) == 0x8) {
      size += CodedOutputStream.computeBytesSize(4, getTitleBytes());
    }
    if ((presenceBits & 0x10) == 0x10) {
      size += CodedOutputStream.computeBytesSize(5, getUrlBytes());
    }
    if ((presenceBits & 0x20) == 0x20) {
      size += CodedOutputStream.computeBytesSize(6, getDescriptionBytes());
    }
    if ((presenceBits & 0x40) == 0x40) {
      size += CodedOutputStream.computeBytesSize(7, getAuthorBytes());
    }
    if ((presenceBits & 0x80) == 0x80) {
      size += CodedOutputStream.computeBytesSize(8, getVersionBytes());
    }
    if ((presenceBits & 0x100) == 0x100) {
      size += CodedOutputStream.computeBytesSize(9, getLanguageBytes());
    }
    if ((presenceBits & 0x200) == 0x200) {
      // Int fields go through computeInt32Size, while the two long fields at numbers 1 and 2 go
      // through computeInt64Size. Changing a field's Java type means changing its call here and its
      // write below to match.
      size += CodedOutputStream.computeInt32Size(10, width_);
    }
    if ((presenceBits & 0x400) == 0x400) {
      size += CodedOutputStream.computeInt32Size(11, height_);
    }
    // Numbers 17 to 19 and 24 are skipped as well further down, so the field numbers here do not
    // follow the bit order one to one.
    if ((presenceBits & 0x800) == 0x800) {
      size += CodedOutputStream.computeBytesSize(13, getPathBytes());
    }
    if ((presenceBits & 0x1000) == 0x1000) {
      size += CodedOutputStream.computeBytesSize(14, getHostBytes());
    }
    if ((presenceBits & 0x2000) == 0x2000) {
      size += CodedOutputStream.computeBytesSize(15, getTokenBytes());
    }
    if ((presenceBits & 0x4000) == 0x4000) {
      // From field 16 on, the tag needs two bytes because (16 << 3) | 2 = 130 is above 127, so
      // email "a" adds 2 + 1 + 1 = 4.
      size += CodedOutputStream.computeBytesSize(16, getEmailBytes());
    }
    if ((presenceBits & 0x8000) == 0x8000) {
      size += CodedOutputStream.computeBytesSize(20, getRegionBytes());
    }
    if ((presenceBits & 0x10000) == 0x10000) {
      size += CodedOutputStream.computeBytesSize(21, getLocaleBytes());
    }
    if ((presenceBits & 0x20000) == 0x20000) {
      size += CodedOutputStream.computeBytesSize(22, getCountryBytes());
    }
    if ((presenceBits & 0x40000) == 0x40000) {
      size += CodedOutputStream.computeInt32Size(23, rank_);
    }
    if ((presenceBits & 0x80000) == 0x80000) {
      size += CodedOutputStream.computeBytesSize(25, getLabelBytes());
    }
    if ((presenceBits & 0x100000) == 0x100000) {
      size += CodedOutputStream.computeInt32Size(26, offset_);
    }
    if ((presenceBits & 0x200000) == 0x200000) {
      size += CodedOutputStream.computeInt32Size(27, limit_);
    }
    if ((presenceBits & 0x400000) == 0x400000) {
      size += CodedOutputStream.computeInt32Size(28, total_);
    }
    if ((presenceBits & 0x800000) == 0x800000) {
      size += CodedOutputStream.computeInt32Size(29, retryCount_);
    }
    if ((presenceBits & 0x1000000) == 0x1000000) {
      size += CodedOutputStream.computeInt32Size(30, maxRetries_);
    }
    if ((presenceBits & 0x2000000) == 0x2000000) {
      size += CodedOutputStream.computeInt32Size(31, timeoutMs_);
    }
    if ((presenceBits & 0x4000000) == 0x4000000) {
      size += CodedOutputStream.computeInt32Size(32, pageSize_);
    }
    if ((presenceBits & 0x8000000) == 0x8000000) {
      size += CodedOutputStream.computeInt32Size(33, pageOffset_);
    }
    if ((presenceBits & 0x10000000) == 0x10000000) {
      size += CodedOutputStream.computeInt32Size(34, batchSize_);
    }
    if ((presenceBits & 0x20000000) == 0x20000000) {
      size += CodedOutputStream.computeInt32Size(35, queueLimit_);
    }
    if ((presenceBits & 0x40000000) == 0x40000000) {
      size += CodedOutputStream.computeBytesSize(36, getExtraDataBytes());
    }
    if ((presenceBits & 0x80000000) == 0x80000000) {
      size += CodedOutputStream.computeInt32Size(37, sequence_);
    }
    if ((presenceBits2 & 0x1) == 0x1) {
      size += CodedOutputStream.computeBytesSize(38, getExtraTagBytes());
    }
    if ((presenceBits2 & 0x2) == 0x2) {
      // signature_ and payload_ are already ByteString, so no conversion happens. ByteString.EMPTY
      // with its bit set still adds a two-byte tag and a zero length, 3 bytes for field 39.
      size += CodedOutputStream.computeBytesSize(39, signature_);
    }
    if ((presenceBits2 & 0x4) == 0x4) {
      size += CodedOutputStream.computeBytesSize(40, payload_);
    }
    // Caching here lets repeat calls, including the one at the start of writeTo, return at once.
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Computes and caches the size first, which also leaves every set string field holding its
    // encoded bytes, so the writes below reuse those bytes instead of encoding again.
    getSerializedSize();
    // Fields are written in ascending field number. Each condition and encoding must match the one
    // in getSerializedSize, so that the written length equals the cached size.
    if ((presenceBits & 0x1) == 0x1) {
      output.writeInt64(1, timestamp_);
    }
    if ((presenceBits & 0x2) == 0x2) {
      output.writeInt64(2, durationMs_);
    }
    if ((presenceBits & 0x4) == 0x4) {
      output.writeBytes(3, getNameBytes());
    }
    if ((presenceBits & 0x8) == 0x8) {
      output.writeBytes(4, getTitleBytes());
    }
    if ((presenceBits & 0x10) == 0x10) {
      output.writeBytes(5, getUrlBytes());
    }
    if ((presenceBits & 0x20) == 0x20) {
      output.writeBytes(6, getDescriptionBytes());
    }
    if ((presenceBits & 0x40) == 0x40) {
      output.writeBytes(7, getAuthorBytes());
    }
    if ((presenceBits & 0x80) == 0x80) {
      output.writeBytes(8, getVersionBytes());
    }
    if ((presenceBits & 0x100) == 0x100) {
      output.writeBytes(9, getLanguageBytes());
    }
    if ((presenceBits & 0x200) == 0x200) {
      // For example, width_ = 300 is written as the tag byte 80, from (10 << 3) | 0, followed by
      // the varint bytes 0xAC 0x02.
      output.writeInt32(10, width_);
    }
    if ((presenceBits & 0x400) == 0x400) {
      output.writeInt32(11, height_);
    }
    if ((presenceBits & 0x800) == 0x800) {
      output.writeBytes(13, getPathBytes());
    }
    if ((presenceBits & 0x1000) == 0x1000) {
      output.writeBytes(14, getHostBytes());
    }
    if ((presenceBits & 0x2000) == 0x2000) {
      output.writeBytes(15, getTokenBytes());
    }
    if ((presenceBits & 0x4000) == 0x4000) {
      output.writeBytes(16, getEmailBytes());
    }
    if ((presenceBits & 0x8000) == 0x8000) {
      output.writeBytes(20, getRegionBytes());
    }
    if ((presenceBits & 0x10000) == 0x10000) {
      output.writeBytes(21, getLocaleBytes());
    }
    if ((presenceBits & 0x20000) == 0x20000) {
      output.writeBytes(22, getCountryBytes());
    }
    if ((presenceBits & 0x40000) == 0x40000) {
      output.writeInt32(23, rank_);
    }
    if ((presenceBits & 0x80000) == 0x80000) {
      output.writeBytes(25, getLabelBytes());
    }
    if ((presenceBits & 0x100000) == 0x100000) {
      output.writeInt32(26, offset_);
    }
    if ((presenceBits & 0x200000) == 0x200000) {
      output.writeInt32(27, limit_);
    }
    if ((presenceBits & 0x400000) == 0x400000) {
      output.writeInt32(28, total_);
    }
    if ((presenceBits & 0x800000) == 0x800000) {
      output.writeInt32(29, retryCount_);
    }
    if ((presenceBits & 0x1000000) == 0x1000000) {
      output.writeInt32(30, maxRetries_);
    }
    if ((presenceBits & 0x2000000) == 0x2000000) {
      output.writeInt32(31, timeoutMs_);
    }
    if ((presenceBits & 0x4000000) == 0x4000000) {
      output.writeInt32(32, pageSize_);
    }
    if ((presenceBits & 0x8000000) == 0x8000000) {
      output.writeInt32(33, pageOffset_);
    }
    if ((presenceBits & 0x10000000) == 0x10000000) {
      output.writeInt32(34, batchSize_);
    }
    if ((presenceBits & 0x20000000) == 0x20000000) {
      output.writeInt32(35, queueLimit_);
    }
    if ((presenceBits & 0x40000000) == 0x40000000) {
      output.writeBytes(36, getExtraDataBytes());
    }
    if ((presenceBits & 0x80000000) == 0x80000000) {
      output.writeInt32(37, sequence_);
    }
    // The last three fields are gated by presenceBits2, matching hasExtraTag, hasSignature and
    // hasPayload.
    if ((presenceBits2 & 0x1) == 0x1) {
      output.writeBytes(38, getExtraTagBytes());
    }
    if ((presenceBits2 & 0x2) == 0x2) {
      output.writeBytes(39, signature_);
    }
    if ((presenceBits2 & 0x4) == 0x4) {
      output.writeBytes(40, payload_);
    }
  }

  @Override
  public MessageBuilder toBuilder() {
    // Returns a new builder seeded with this message's values through newBuilder(prototype).
    return RecordMessage.newBuilder(this);
  }

  // Bit flags marking which fields are set.
  int presenceBits;
  /**
   * Only bits 0x1, 0x2 and 0x4 are read, covering extraTag_, signature_ and payload_.
   */
  int presenceBits2;
}
