/*
 * Collects per-class encoders for JSON output in two maps, preset with String, Boolean and Date.
 * objectEncoders holds classes written as JSON objects, and valueEncoders holds classes written as
 * single values. Putting a class in one map removes it from the other, so a class never has an
 * encoder of both kinds. a() adds an object encoder and returns this for chaining.
 */
package json.encoding;

import java.util.Date;
import java.util.HashMap;

public final class JsonEncoderRegistry implements e4.a_2 {
  
   public static final MapEntryEncoder mapEntryEncoder = new MapEntryEncoder(0);
   public static final PrimitiveEncoder stringEncoder = new PrimitiveEncoder(0);
   public static final PrimitiveEncoder booleanEncoder = new PrimitiveEncoder(1);
   public static final DateEncoder dateEncoder = new DateEncoder();
   public final HashMap objectEncoders = new HashMap();
   public final HashMap valueEncoders = new HashMap();
   /**
    * MapEntryEncoder type 0 throws for every value, so types with no encoder fail instead of being
    * written.
    */
   public final MapEntryEncoder fallbackEncoder;
   public boolean ignoreNullValues;
   
 public JsonEncoderRegistry() {
      super();
      this.fallbackEncoder = mapEntryEncoder;
      this.ignoreNullValues = false;
      this.valueEncoders.put(String.class, stringEncoder);
      this.objectEncoders.remove(String.class);
      this.valueEncoders.put(Boolean.class, booleanEncoder);
      this.objectEncoders.remove(Boolean.class);
      this.valueEncoders.put(Date.class, dateEncoder);
      this.objectEncoders.remove(Date.class);
   }
 
 public final e4.a_2 a(Class clazz, d4.d_2 encoder) {
     this.objectEncoders.put(clazz, encoder);
     this.valueEncoders.remove(clazz);
     return this;
  }

}
