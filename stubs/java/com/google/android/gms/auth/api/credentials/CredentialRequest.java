// Stand-in for Google Play services' CredentialRequest: which kinds of saved credentials a
// Smart Lock request accepts.
package com.google.android.gms.auth.api.credentials;

import java.util.Arrays;
import java.util.List;

public final class CredentialRequest {

    private final boolean passwordLoginSupported;
    private final List<String> accountTypes;

    private CredentialRequest(Builder builder) {
        passwordLoginSupported = builder.passwordLoginSupported;
        accountTypes = builder.accountTypes;
    }

    /** Whether this request accepts the given saved credential. */
    boolean accepts(Credential credential) {
        // A credential with no account type counts as a password one, so it matches only when
        // password login is allowed; any other must have its type listed, for example FACEBOOK
        // needs setAccountTypes(IdentityProviders.FACEBOOK).
        return credential.getAccountType() == null ? passwordLoginSupported : accountTypes.contains(credential.getAccountType());
    }

    public static final class Builder {
        private boolean passwordLoginSupported;
        private List<String> accountTypes = Arrays.asList();

        public Builder setPasswordLoginSupported(boolean supported) {
            passwordLoginSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = Arrays.asList(accountTypes);
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(this);
        }
    }
}
