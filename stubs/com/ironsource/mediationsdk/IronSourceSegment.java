// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), demand-only: instances load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private int age;
    private String gender;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
