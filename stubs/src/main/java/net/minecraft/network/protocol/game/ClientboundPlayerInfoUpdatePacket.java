// Stand-in of the Paper server for this project: the packet that adds or updates tab-list entries.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.GameType;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries) {
        this.actions = EnumSet.copyOf(actions);
        this.entries = List.copyOf(entries);
    }

    public EnumSet<Action> getActions() {
        return EnumSet.copyOf(actions);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Lacks the game's INITIALIZE_CHAT and UPDATE_LATENCY actions.
     */
    public enum Action {
        ADD_PLAYER,
        UPDATE_LISTED,
        UPDATE_GAME_MODE,
        UPDATE_DISPLAY_NAME,
        UPDATE_HAT,
        UPDATE_LIST_ORDER
    }

    /** One tab-list entry. */
    public static final class Entry {
        private final UUID profileId;
        private final GameProfile profile;
        private final boolean listed;
        private final int latency;
        private final GameType gameMode;
        /**
         * displayName and chatSession are plain Objects here, where the game expects a text
         * component and chat session data.
         */
        private final Object displayName;
        private final boolean showHat;
        private final int listOrder;
        private final Object chatSession;

        public Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode,
                     Object displayName, boolean showHat, int listOrder, Object chatSession) {
            this.profileId = profileId;
            this.profile = profile;
            this.listed = listed;
            this.latency = latency;
            this.gameMode = gameMode;
            this.displayName = displayName;
            this.showHat = showHat;
            this.listOrder = listOrder;
            this.chatSession = chatSession;
        }

        public UUID getProfileId() {
            return profileId;
        }

        public GameProfile getProfile() {
            return profile;
        }

        public boolean isListed() {
            return listed;
        }

        public int getLatency() {
            return latency;
        }

        public GameType getGameMode() {
            return gameMode;
        }

        public Object getDisplayName() {
            return displayName;
        }

        public boolean isShowHat() {
            return showHat;
        }

        public int getListOrder() {
            return listOrder;
        }

        public Object getChatSession() {
            return chatSession;
        }
    }
}
