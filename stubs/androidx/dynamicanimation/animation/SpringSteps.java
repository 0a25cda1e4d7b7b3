// Not a stand-in: a helper in the package of the served androidx.dynamicanimation SpringForce, whose updateValues is package-private.
package androidx.dynamicanimation.animation;

public final class SpringSteps {
    private SpringSteps() {
    }

    /** One step of the spring from value and velocity over deltaMs: {value, velocity}. */
    public static float[] updateValues(SpringForce spring, double value, double velocity, long deltaMs) {
        DynamicAnimation.MassState state = spring.updateValues(value, velocity, deltaMs);
        return new float[] {state.mValue, state.mVelocity};
    }
}
