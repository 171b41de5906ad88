/*
 * Reads and writes named profile strings through a FeedRequest session by running its rsbProfile
 * operation with an action of get, update or delete. The store passes itself as the result
 * handler, and loadProfiles rebuilds the local profiles map from profile:-prefixed keys;
 * getProfile and listProfiles then read that map. A store made by forProfile shares the session
 * but narrows listings to one name pattern.
 */
package VelreBex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ProfileStore extends SettingsBase implements ResultHandler {
    public static String PROFILE_SUFFIX = "_profile";
    /**
     * Pattern that every listed name must also match; * lets all names through.
     */
    public String profileFilter = "*";

    private FeedRequest session = null;
    private MetadataProvider handler = null;
    private Hashtable profiles = new Hashtable();

    public ProfileStore(FeedRequest session) {
        this.session = session;
        // name is inherited from SettingsBase and is set to the suffix constant.
        name = PROFILE_SUFFIX;
    }

    @Override
    public RequestBody forProfile(String profile, boolean readOnly) {
        ProfileStore store = new ProfileStore(session);
        store.profileFilter = profile;
        return store;
    }

    @Override
    public String getProfile(String profileName, boolean allowFallback) throws OperationException {
        // Fetches all profiles before the lookup; returns null when the name is absent from the
        // map.
        RequestBody input = session.newBody();
        input.setProfile("action", "get");
        RequestBody output = session.newBody();
        RequestBody attributes = session.newBody();
        session.execute("rsbProfile", input, this, output, attributes);
        return (String)profiles.get(profileName);
    }

    @Override
    public void setProfile(String profileName, String value) throws OperationException {
        RequestBody input = session.newBody();
        // A null value deletes the profile and sends an empty value; any other value, including an
        // empty string, updates it. The local map is not changed here.
        if (value == null) {
            input.setProfile("action", "delete");
            input.setProfile("profile:" + profileName, "");
        } else {
            input.setProfile("action", "update");
            input.setProfile("profile:" + profileName, value);
        }
        RequestBody output = session.newBody();
        RequestBody attributes = session.newBody();
        session.execute("rsbProfile", input, this, output, attributes);
    }

    @Override
    public Vector listProfiles(String profileFilter, boolean allowFallback) {
        Vector matches = new Vector();

        if (profileFilter == null)
            profileFilter = "*";
        // A narrowed store ignores the caller's pattern: a store made for dev lists only dev,
        // whatever pattern is passed.
        if (!this.profileFilter.equals("*"))
            profileFilter = this.profileFilter;

        try {
            RequestBody input = session.newBody();
            input.setProfile("action", "get");
            RequestBody output = session.newBody();
            RequestBody attributes = session.newBody();
            // Failures are ignored, so the listing falls back to whatever map the last load left.
            session.execute("rsbProfile", input, this, output, attributes);
        } catch (Exception e) {
        }

        Enumeration e = profiles.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            if (WildcardMatcher.matches(key, profileFilter) && WildcardMatcher.matches(key, this.profileFilter))
                matches.add(key);
        }

        return matches;
    }

    @Override
    public void loadProfiles(FeedRequest session, RequestBody input) throws OperationException {
        // The map is cleared first so deleted profiles disappear; profile:dev is stored under dev.
        Vector items = input.findKeys("profile:*");
        profiles.clear();
        for (int i = 0; i < items.size(); i++) {
            String name = (String)items.elementAt(i);
            String value = input.get(name);
            name = name.substring("profile:".length());
            profiles.put(name, value);
        }
    }
}
