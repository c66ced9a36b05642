package com.dalsaria.euthenia.util.task;

/**
 * Work run inside a transaction.
 */
public interface Task {
    Object execute() throws Throwable;
}
