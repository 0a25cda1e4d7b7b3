/*
 * Exposes serializer(), which returns the shared CompanionSerializer.INSTANCE object.
 */
package app.serializers;

public final class SerializerCompanion {
    public final serialization.Serializer serializer() {
        return CompanionSerializer.INSTANCE;
    }
}
