/*
 * Value holding the three strings of one notification channel, fixed at construction.
 */
package calendar.view;

/**
 * Id, name and description of one notification channel.
 */
public final class ChannelInfo {
	public final String id;
	public final String name;
	public final String description;

	public ChannelInfo(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}
}
