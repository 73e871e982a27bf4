package com.solletor.cloud;

/**
 * The game's system helpers that SystemUtilManager keeps.
 */
public interface ISystemUtilListener {
}
