/*
 * Encodes a value according to its type. Type 1 writes a Map.Entry as two fields through the
 * context's d method: the key under g4.e_2.g and the value under g4.e_2.h. Every other type throws
 * d4.b naming the value's class.
 */
package json.encoding;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements d4.d_2 {
   
    public final int type;

    public MapEntryEncoder(int type) {
        super();
        this.type = type;
    }
        
    @Override
    public final void a(Object value, Object ctx) throws IOException {
        switch (this.type) {
            case 0 :
                throw new d4.b("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            case 1 : {
                useEntry(value, ctx);
                break;
            }
            default: {
                throw new d4.b("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
        }
     
    }
    
    private void useEntry(Object value, Object ctx) throws IOException {
       // The value must be a Map.Entry and the context a d4.e_2, such as JsonObjectWriter, or the
       // casts throw ClassCastException.
       Map.Entry entry = (Map.Entry)value;
       d4.e_2 objectEncoderContext = (d4.e_2)ctx;
       objectEncoderContext.d(g4.e_2.g, entry.getKey());
       objectEncoderContext.d(g4.e_2.h, entry.getValue());
    }
}
