// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve. The history holds only the data points the app gave it, in memory, and answers from them.
// The Fit data types (and read 0 / write 1 access) a sign-in asks for, and the scopes they imply:
// fitness.<group>.read / .write, the group being body (weight), reproductive_health (basal body
// temperature) or activity (any other type).
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.HealthDataTypes;

import java.util.ArrayList;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Map<DataType, Set<Integer>> access;

    private FitnessOptions(Map<DataType, Set<Integer>> access) {
        this.access = Collections.unmodifiableMap(access);
    }

    @Override
    public List<Scope> getImpliedScopes() {
        Set<Scope> scopes = new LinkedHashSet<Scope>();
        for (Map.Entry<DataType, Set<Integer>> entry : access.entrySet()) {
            // Any type besides these two falls to the activity scopes, whereas in Google Fit each
            // type carries its own scope group, such as location or nutrition.
            String group = entry.getKey() == DataType.TYPE_WEIGHT ? "body"
                    : entry.getKey() == HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE ? "reproductive_health"
                    : "activity";
            for (Integer type : entry.getValue()) {
                scopes.add(new Scope("https://www.googleapis.com/auth/fitness." + group
                        + (type == ACCESS_WRITE ? ".write" : ".read")));
            }
        }
        return new ArrayList<Scope>(scopes);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<DataType, Set<Integer>> access = new LinkedHashMap<DataType, Set<Integer>>();

        public Builder addDataType(DataType dataType, int accessType) {
            if (accessType != ACCESS_READ && accessType != ACCESS_WRITE) {
                throw new IllegalArgumentException("valid access types are FitnessOptions.ACCESS_READ or FitnessOptions.ACCESS_WRITE");
            }
            Set<Integer> types = access.get(dataType);
            if (types == null) {
                types = new LinkedHashSet<Integer>();
                access.put(dataType, types);
            }
            types.add(accessType);
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(access);
        }
    }
}
