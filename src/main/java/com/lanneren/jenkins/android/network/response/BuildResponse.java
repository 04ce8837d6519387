package com.lanneren.jenkins.android.network.response;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanneren.jenkins.android.network.model.Action;
import com.lanneren.jenkins.android.network.model.ArtifactNode;
import com.lanneren.jenkins.android.network.model.ChangeSet;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One build of a job as Jenkins's REST API gives it (job/NAME/NUMBER/api/json). Read through
 * {@link BuildDeserializer}, which also fills the change sets and the promotion references.
 */
public class BuildResponse {

    private int number;

    private String url;

    private String result;

    private boolean building;

    private String fullDisplayName;

    private String description;

    private long timestamp;

    private long duration;

    private List<Action> actions;

    private List<ArtifactNode> artifacts;

    /** The "changeSet" of a freestyle build. */
    @SerializedName("changeSet")
    private ChangeSet singleChangeSet;

    /** The "changeSets" of a pipeline build, one per checkout. */
    @SerializedName("changeSets")
    private List<ChangeSet> multiChangeSet;

    /**
     * Transient, so Gson neither reads nor writes it; only BuildDeserializer fills it. Gson builds
     * this class through its no-argument constructor, so the list starts empty, not null.
     */
    private transient ArrayList<PromotionReference> promotionReferences = new ArrayList<>();

    public int getNumber() {
        return number;
    }

    public String getUrl() {
        return url;
    }

    /** SUCCESS, UNSTABLE, FAILURE, ABORTED or NOT_BUILT; null while the build runs. */
    public String getResult() {
        return result;
    }

    public boolean isBuilding() {
        return building;
    }

    public String getFullDisplayName() {
        return fullDisplayName;
    }

    public String getDescription() {
        return description;
    }

    /** Start of the build in milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Length of the build in milliseconds; 0 while it runs. */
    public long getDuration() {
        return duration;
    }

    public List<Action> getActions() {
        return actions;
    }

    public List<ArtifactNode> getArtifacts() {
        return artifacts;
    }

    public ChangeSet getSingleChangeSet() {
        return singleChangeSet;
    }

    public List<ChangeSet> getMultiChangeSet() {
        return multiChangeSet;
    }

    /** The promotion processes that promoted this build; empty when there are none. */
    public ArrayList<PromotionReference> getPromotionReferences() {
        return promotionReferences;
    }

    /**
     * Reads a build: its fields as named in the JSON (a freestyle build's single "changeSet" or a
     * pipeline's "changeSets" list among them), and the promotion references of the action that
     * lists "promotions", each with a "name" and its "promotionBuilds".
     */
    public static class BuildDeserializer implements JsonDeserializer<BuildResponse> {

        /**
         * The TypeToken keeps the element type; with plain ArrayList.class Gson would fill the
         * list with maps instead of PromotedBuildResponse objects.
         */
        private static final Type PROMOTED_BUILD_LIST = new TypeToken<ArrayList<PromotedBuildResponse>>() {
        }.getType();

        /**
         * A plain Gson rather than the context, because asking the context for a BuildResponse
         * would call this deserializer again. Adapters registered on the outer Gson therefore
         * don't reach the nested fields.
         */
        private final Gson gson = new Gson();

        @Override
        public BuildResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Reads every declared field first; the loops below only add the promotion references.
            BuildResponse build = gson.fromJson(json, BuildResponse.class);
            // A build with no "actions" key gives null here and skips the loop. When present, it
            // must be an array whose entries are all objects, or the getAs calls throw.
            JsonElement actions = json.getAsJsonObject().get("actions");
            for (int i = 0; actions != null && i < actions.getAsJsonArray().size(); i++) {
                JsonElement promotions = actions.getAsJsonArray().get(i).getAsJsonObject().get("promotions");
                // An action without "promotions" gives null and is skipped, so actions of other
                // kinds are passed over.
                for (int j = 0; promotions != null && j < promotions.getAsJsonArray().size(); j++) {
                    JsonObject status = promotions.getAsJsonArray().get(j).getAsJsonObject();
                    PromotionReference reference = new PromotionReference();
                    // Every promotion entry must carry a "name"; without one, get returns null and
                    // this line throws.
                    reference.setPromotionName(status.get("name").getAsString());
                    // A missing "promotionBuilds" yields an empty list, so getPromotedBuilds never
                    // returns null for a reference read here.
                    reference.setPromotedBuilds(status.has("promotionBuilds")
                            ? gson.<ArrayList<PromotedBuildResponse>>fromJson(status.get("promotionBuilds"), PROMOTED_BUILD_LIST)
                            : new ArrayList<PromotedBuildResponse>());
                    // A process is listed once, however many actions name it.
                    if (!build.promotionReferences.contains(reference)) {
                        build.promotionReferences.add(reference);
                    }
                }
            }
            return build;
        }
    }
}
