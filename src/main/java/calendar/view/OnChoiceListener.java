/*
 * Callback that receives an integer choice, such as the 0 or 1 sent by ButtonClickListener.
 */
package calendar.view;

public interface OnChoiceListener {
    void onChoice(int choice);
}
