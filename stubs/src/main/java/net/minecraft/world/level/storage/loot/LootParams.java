// Stand-in for Minecraft's LootParams: the level a loot table is rolled in, made by LootParams.Builder,
// which also holds the parameter values the drop code reads.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, Objects.requireNonNull(value, param.toString()));
            return this;
        }

        /** A null value removes the parameter. */
        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
            if (value == null) {
                params.remove(param);
            } else {
                params.put(param, value);
            }
            return this;
        }

        /** Throws when the parameter was not given. */
        @SuppressWarnings("unchecked")
        public <T> T getParameter(LootContextParam<T> param) {
            Object value = params.get(param);
            if (value == null) {
                throw new NoSuchElementException(param.toString());
            }
            return (T) value;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public LootParams create() {
            // Checks no required parameters and keeps only the level, while the game validates
            // against a parameter set.
            return new LootParams(level);
        }
    }
}
