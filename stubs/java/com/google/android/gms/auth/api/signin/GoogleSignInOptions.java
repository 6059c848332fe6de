// Stand-in for Google Play services' GoogleSignInOptions: what a Google sign-in asks for, and
// which account it preselects. The stand-in account always has an e-mail address and its ID
// token is made by the stand-in, so requesting them changes nothing.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    private final List<Scope> scopes;
    private final String accountName;

    private GoogleSignInOptions(Builder builder) {
        scopes = builder.scopes;
        accountName = builder.accountName;
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[scopes.size()]);
    }

    public String getAccountName() {
        return accountName;
    }

    public static final class Builder {
        private final List<Scope> scopes = new ArrayList<Scope>();
        private String accountName;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            accountName = options.accountName;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestScopes(Scope... scopes) {
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
