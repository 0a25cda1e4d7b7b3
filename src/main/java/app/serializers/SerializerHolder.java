/*
 * Exposes serializer(), which returns the shared HolderSerializer.INSTANCE object.
 */
package app.serializers;

public final class SerializerHolder {
    public final serialization.Serializer serializer() {
        return HolderSerializer.INSTANCE;
    }
}
