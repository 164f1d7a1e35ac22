/*
 * Room converters between Publishing.Type and its integer column code. A null column reads back as
 * a null type, but writing a null type stores 0 rather than NULL.
 */
package com.dalsaria.abaker.persistence.database.converter;

import android.arch.persistence.room.TypeConverter;

import com.dalsaria.abaker.repository.Publishing;

public class PublishingTypeConverter {

  @TypeConverter
  public static Publishing.Type toType(Integer code) {
    return code == null ? null : Publishing.Type.type(code);
  }

  @TypeConverter
  public static Integer toCode(Publishing.Type type) {
    return type == null ? 0 : type.code();
  }

}
