/*
 * Removes the transmit request rows the implementer counts as expired.
 */
package com.dalsaria.euthenia.data.local.storage.dao;

public interface ITransmitRequestDao {

    void deleteExpired();
}
