/*
 * Callback for background work: result carries the value, exception the error.
 */
package com.dalsaria.abaker.repository;

public interface Results<T> {
  void result(T result);
  void exception(Exception ex);
}
