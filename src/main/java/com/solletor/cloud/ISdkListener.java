package com.solletor.cloud;

/**
 * The game's SDK glue that SdkManager keeps.
 */
public interface ISdkListener {
}
