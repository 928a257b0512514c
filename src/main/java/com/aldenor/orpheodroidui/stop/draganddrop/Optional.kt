package com.aldenor.orpheodroidui.stop.draganddrop

/** A value that may be null, for streams that can't carry null. */
class Optional<T>(val value: T?)
