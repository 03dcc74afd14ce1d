// Stand-in for the Intercom SDK (a hosted messaging service; the served versions lack members the app calls).
package io.intercom.android.sdk.identity;

public class Registration {
    private String userId;
    private String email;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

}
