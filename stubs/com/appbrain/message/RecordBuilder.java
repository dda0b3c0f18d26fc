// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.message;

/**
 * Builds a RecordMessage: mergeFrom copies the fields set on another message, build hands the
 * message over.
 */
public final class RecordBuilder implements MessageBuilder {
  private final RecordMessage result = new RecordMessage('\0');

  private RecordBuilder() {
    copy(RecordMessage.getDefaultInstance(), true);
  }

  static RecordBuilder create() {
    return new RecordBuilder();
  }

  /** Copies each field whose presence bit is set on other, and sets its bit here. */
  public RecordBuilder mergeFrom(RecordMessage other) {
    copy(other, false);
    result.presenceBits |= other.presenceBits;
    result.presenceBits2 |= other.presenceBits2;
    return this;
  }

  /** Copies other's set fields, or all of them (its defaults, for a new message). */
  private void copy(RecordMessage other, boolean all) {
    if (all || other.hasTimestamp()) {
      result.timestamp_ = other.timestamp_;
    }
    if (all || other.hasDurationMs()) {
      result.durationMs_ = other.durationMs_;
    }
    if (all || other.hasName()) {
      result.name_ = other.name_;
    }
    if (all || other.hasTitle()) {
      result.title_ = other.title_;
    }
    if (all || other.hasUrl()) {
      result.url_ = other.url_;
    }
    if (all || other.hasDescription()) {
      result.description_ = other.description_;
    }
    if (all || other.hasAuthor()) {
      result.author_ = other.author_;
    }
    if (all || other.hasVersion()) {
      result.version_ = other.version_;
    }
    if (all || other.hasLanguage()) {
      result.language_ = other.language_;
    }
    if (all || other.hasWidth()) {
      result.width_ = other.width_;
    }
    if (all || other.hasHeight()) {
      result.height_ = other.height_;
    }
    if (all || other.hasPath()) {
      result.path_ = other.path_;
    }
    if (all || other.hasHost()) {
      result.host_ = other.host_;
    }
    if (all || other.hasToken()) {
      result.token_ = other.token_;
    }
    if (all || other.hasEmail()) {
      result.email_ = other.email_;
    }
    if (all || other.hasRegion()) {
      result.region_ = other.region_;
    }
    if (all || other.hasLocale()) {
      result.locale_ = other.locale_;
    }
    if (all || other.hasCountry()) {
      result.country_ = other.country_;
    }
    if (all || other.hasRank()) {
      result.rank_ = other.rank_;
    }
    if (all || other.hasLabel()) {
      result.label_ = other.label_;
    }
    if (all || other.hasOffset()) {
      result.offset_ = other.offset_;
    }
    if (all || other.hasLimit()) {
      result.limit_ = other.limit_;
    }
    if (all || other.hasTotal()) {
      result.total_ = other.total_;
    }
    if (all || other.hasRetryCount()) {
      result.retryCount_ = other.retryCount_;
    }
    if (all || other.hasMaxRetries()) {
      result.maxRetries_ = other.maxRetries_;
    }
    if (all || other.hasTimeoutMs()) {
      result.timeoutMs_ = other.timeoutMs_;
    }
    if (all || other.hasPageSize()) {
      result.pageSize_ = other.pageSize_;
    }
    if (all || other.hasPageOffset()) {
      result.pageOffset_ = other.pageOffset_;
    }
    if (all || other.hasBatchSize()) {
      result.batchSize_ = other.batchSize_;
    }
    if (all || other.hasQueueLimit()) {
      result.queueLimit_ = other.queueLimit_;
    }
    if (all || other.hasExtraData()) {
      result.extraData_ = other.extraData_;
    }
    if (all || other.hasSequence()) {
      result.sequence_ = other.sequence_;
    }
    if (all || other.hasExtraTag()) {
      result.extraTag_ = other.extraTag_;
    }
    if (all || other.hasSignature()) {
      result.signature_ = other.signature_;
    }
    if (all || other.hasPayload()) {
      result.payload_ = other.payload_;
    }
  }

  /** The message built; the builder is not used after it. */
  public RecordMessage build() {
    return result;
  }
}
