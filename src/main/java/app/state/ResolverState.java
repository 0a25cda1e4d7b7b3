package app.state;

import io.ktor.client.plugins.contentnegotiation.ContentNegotiationKt;
import io.ktor.client.plugins.contentnegotiation.DefaultIgnoredTypesJvmKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.util.ArrayList;
import java.util.Set;

public final class ResolverState {
	public final Set ignoredTypes;
	public final ArrayList registrations;

	{
		// Defaults and the common ignored types are merged into a set once per instance, so
		// duplicates collapse.
		this.ignoredTypes = CollectionsKt.toMutableSet(SetsKt.plus(DefaultIgnoredTypesJvmKt.getDefaultIgnoredTypes(), (Iterable) ContentNegotiationKt.getDefaultCommonIgnoredTypes()));
		this.registrations = new ArrayList();
	}
}
