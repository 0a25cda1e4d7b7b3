/*
 * Writes one bare value through the context's g_2 methods. Type 0 casts the value to String and
 * calls b; any other type casts it to Boolean and calls c. JsonEncoderRegistry uses 0 for String
 * and 1 for Boolean.
 */
package json.encoding;

import d4.f_2;
import d4.g_2;

import java.io.IOException;

public final class PrimitiveEncoder implements f_2 {
    public final int type;

    public PrimitiveEncoder(int type) {
        super();
        this.type = type;
    }
    
    @Override
    public final void a(Object value, Object ctx) throws IOException {
        switch (this.type) {
            case 0 : {
                useString(value, ctx);
                break;
            }
            default: {
                useBoolean(value, ctx);
                
            }
        }
    }
    
    private void useString(Object value, Object ctx) throws IOException {
        ((g_2)ctx).b((String)value);
    }
    
    private void useBoolean(Object value, Object ctx) throws IOException {
        ((g_2)ctx).c((Boolean)value);
    }
}
