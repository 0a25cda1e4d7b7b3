package app.state;

import collections.CollectionUtils;
import collections.SetUtils;

import java.util.ArrayList;
import java.util.Set;

public final class ResolverState {
	public final Set entries;
	public final ArrayList items;

	{
		// Defaults and Resolver.extraEntries are merged into a set once per instance, so
		// duplicates collapse.
		this.entries = CollectionUtils.toSet(SetUtils.plus(DefaultEntries.values, (Iterable) Resolver.extraEntries));
		this.items = new ArrayList();
	}
}
