/*
 * Writes values as JSON through an android.util.JsonWriter wrapped around the given output,
 * choosing the form from each value's runtime type. Numbers, byte arrays as Base64, other arrays
 * and collections as JSON arrays, String-keyed maps as objects and enums by name are handled
 * directly. Other classes use the encoder found for their exact class, checking object encoders,
 * then value encoders, then the fallback. Encoders get this writer back and call a or d to add
 * named fields, or b and c to emit bare values, so nested data recurses through writeValue.
 */
package json.encoding;

import android.util.Base64;
import android.util.JsonWriter;

import d4.f_2;
import d4.g_2;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonObjectWriter implements d4.e_2, g_2{

    /**
     * Final and set true, so checkActive never throws for this writer.
     */
    public final boolean active;
    public final JsonWriter writer;
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final MapEntryEncoder fallbackEncoder;
    /**
     * When true, fields with null values are left out entirely; when false, they are written as
     * JSON null.
     */
    public final boolean ignoreNullValues;
    
    public JsonObjectWriter(BufferedWriter output, HashMap objectEncoders, HashMap valueEncoders, MapEntryEncoder fallbackEncoder, boolean ignoreNullValues) {
        super();
        this.active = true;
        this.writer = new JsonWriter(output);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }
    
   @Override // d4.e_2
   public final d4.e_2 a(d4.c_2 name, long value) throws IOException {
       // The string taken from the given name becomes the key, and the long is written directly
       // with no type dispatch.
       String fieldName = name.a;
       this.checkActive();
       JsonWriter jw = this.writer;
       jw.name(fieldName);
       this.checkActive();
       jw.value(value);

       return this;
       
   }

    @Override // d4.e_2
    public final d4.e_2 d(d4.c_2 name, Object value) throws IOException {
       String fieldName = name.a;
       return this.writeField(value, fieldName);
    }

    @Override // d4.g_2
    public final g_2 b(String value) throws IOException {
        this.checkActive();
        this.writer.value(value);
        return (g_2)this;
    }

    @Override // d4.g_2
    public final g_2 c(boolean value) throws IOException {
        this.checkActive();
        JsonWriter jw = this.writer;
        jw.value(value);
        return (g_2)this;
    }
    
    public final JsonObjectWriter writeField(Object value, String fieldName)
            throws IOException {   
       // With ignoreNullValues, a null value writes neither the name nor a value, so the field is
       // absent from the object.
       if(this.ignoreNullValues) {
          if(value == null) {
              return (JsonObjectWriter)this;
          }
          
          this.checkActive();
          this.writer.name(fieldName);
          this.writeValue(value);
       } else {
          this.checkActive();
          JsonWriter jw = this.writer;
          jw.name(fieldName);
          if(value == null) {
             jw.nullValue();
             return (JsonObjectWriter)this;
          }
          this.writeValue(value);
       }
       
       return (JsonObjectWriter)this;
    }

    public final JsonObjectWriter writeValue(Object value) throws IOException {
        JsonWriter jw = this.writer;
        if(value == null) {
           jw.nullValue();
           return (JsonObjectWriter)this;
        } else if(value instanceof Number) {
           jw.value((Number)value);
           return (JsonObjectWriter)this;
        } else if (value.getClass().isArray()) {
            if(value instanceof byte[]) {
               this.checkActive();
               // A byte array becomes one Base64 string; flag 2 is Base64.NO_WRAP, so the string
               // holds no line breaks.
               jw.value(Base64.encodeToString((byte[])value, 2));
               return (JsonObjectWriter)this;
            } else {
                 jw.beginArray();
                 int length;
                 int index;
                  if(value instanceof int[]) {
                     int[] ints = (int[])value;
                     length = ints.length;
                     
                     for(index = 0; index < length; ++index) {
                        int item = ints[index];
                        jw.value((long)item);
                     }
                  } else if(value instanceof long[]) {
                     long[] longs = (long[])value;
                     length = longs.length;
                     
                     for(index = 0; index < length; ++index) {
                        long item = longs[index];
                        this.checkActive();
                        jw.value(item);
                     }
                  } else if(value instanceof double[]) {
                     double[] doubles = (double[])value;
                     length = doubles.length;
                     
                     for(index = 0; index < length; ++index) {
                        double item = doubles[index];
                        // JsonWriter throws IllegalArgumentException for NaN or infinite values
                        // unless it is lenient, and this writer never sets lenient mode.
                        jw.value(item);
                     }
                  } else if(value instanceof boolean[]) {
                     boolean[] booleans = (boolean[])value;
                     length = booleans.length;
                     
                     for(index = 0; index < length; ++index) {
                        boolean item = booleans[index];
                        jw.value(item);
                     }
                  } else if(value instanceof Number[]) {
                     Number[] numbers = (Number[])value;
                     length = numbers.length;
                     
                     for(index = 0; index < length; ++index) {
                        Number item = numbers[index];
                        // Boxed elements go back through writeValue, so a null element becomes
                        // JSON null.
                        this.writeValue(item);
                     }
                  } else {
                     // Any other array, including arrays of arrays, is walked element by element
                     // through writeValue, so nesting works to any depth.
                     Object[] objects = (Object[])value;
                     length = objects.length;
                     
                     for(index = 0; index < length; ++index) {
                        Object item = objects[index];
                        this.writeValue(item);
                     }
                  }
                  
                  jw.endArray();
                  return (JsonObjectWriter)this;
            }
        } else if(value instanceof Collection) {
           Collection collection = (Collection)value;
           JsonWriter arrayWriter = this.writer;
           arrayWriter.beginArray();
           Iterator iterator = collection.iterator();
           
           while(iterator.hasNext()) {
              Object item = iterator.next();
              this.writeValue(item);
           }
           
           arrayWriter.endArray();
           return (JsonObjectWriter)this;
        } else if(value instanceof Map) {
           Map map = (Map)value;
           JsonWriter objectWriter = this.writer;
           objectWriter.beginObject();
           Iterator iterator = map.entrySet().iterator();
           
           while(iterator.hasNext()) {
              Map.Entry entry = (Map.Entry)iterator.next();
              Object key = entry.getKey();
              
              try {
                 // Keys must be Strings. Any other key type fails the cast and is rethrown as d4.b
                 // naming the key and its class.
                 String keyName = (String)key;
                 // Map entries follow the same null rule as fields, so with ignoreNullValues an
                 // entry with a null value is left out.
                 this.writeField(entry.getValue(), keyName);
              } catch (ClassCastException e) {
                 throw new d4.b(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", new Object[]{key, key.getClass()}), e);
              }
           }
           
           objectWriter.endObject();
           return (JsonObjectWriter)this;
        } else {
           Class objectType = value.getClass();
           // The lookup uses the exact runtime class, so an encoder registered for a superclass or
           // interface does not match.
           d4.a_2 encoder = (d4.d_2)this.objectEncoders.get(objectType);
           if(encoder != null) {
              // Object encoders write fields only, and this method opens and closes the JSON
              // object around them.
              jw.beginObject();
              encoder.a(value, this);
              jw.endObject();
              return (JsonObjectWriter)this;
           } else {
              Class valueType = value.getClass();
              encoder = ((f_2)this.valueEncoders.get(valueType));
              if(encoder != null) {
                 encoder.a(value, this);
                 return (JsonObjectWriter)this;
              } else {
                 String enumName;
                 // Enums without a registered encoder are written as their constant name.
                 if(value instanceof Enum) {
                    enumName = ((Enum)value).name();
                    this.checkActive();
                    jw.value(enumName);
                    return (JsonObjectWriter)this;
                 } else {
                    // Reached only for non-enum classes with no encoder of either kind; the
                    // registry's fallback, MapEntryEncoder type 0, throws d4.b naming the class.
                    jw.beginObject();
                    encoder = this.fallbackEncoder;
                    encoder.a(value, this);
                    throw null;
                 }
              }
           }
        }
    }
    

    public final void checkActive() {
       if(this.active) {
          return;
       } else {
          throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
       }
    }
}
