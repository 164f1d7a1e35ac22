/*
 * Room converters between Publishing.State and its integer column code. A null column reads back
 * as a null state, but writing a null state stores 0 rather than NULL.
 */
package com.dalsaria.abaker.persistence.database.converter;

import android.arch.persistence.room.TypeConverter;

import com.dalsaria.abaker.repository.Publishing;

public class PublishingStateConverter {

  @TypeConverter
  public static Publishing.State toState(Integer code) {
    return code == null ? null : Publishing.State.state(code);
  }

  @TypeConverter
  public static Integer toCode(Publishing.State state) {
    return state == null ? 0 : state.code();
  }

}
