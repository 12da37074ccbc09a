// Stand-in for the nend SDK (net.nend.android): video ads that load on the main looper (failNextLoad makes
// the next load fail) and show a full-screen placeholder with a Close button.
package net.nend.android;

/** Who sees the ad; the stand-in serves everyone the same. */
public class NendAdUserFeature {
    public enum Gender { MALE, FEMALE }

    public static class Builder {
        public Builder setAge(int age) {
            return this;
        }

        public Builder setGender(Gender gender) {
            return this;
        }

        public NendAdUserFeature build() {
            return new NendAdUserFeature();
        }
    }
}
