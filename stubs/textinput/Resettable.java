// Stand-in for a Material internal with a reset action (renamed textinput.Resettable), not the real library.
package textinput;

public interface Resettable {
    void reset();
}
