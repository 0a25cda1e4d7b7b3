// Stand-in for a DivKit (com.yandex.div) long-tap action, not the real library: DivKit is not served; no code posts it.
package actions;

public class LongClickAction {
}
