package net.cyneza.common.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process event bus. Packs are handed to the registered eaters on the main thread, so eaters
 * may touch views; an eater that unregisters before delivery does not get the pack.
 */
public final class CandyBox {
    private static final Object LOCK = new Object();
    private static final List<Eater> EATERS = new ArrayList<>();
    /**
     * Packs put with fleeting false, the latest one of each type.
     */
    private static final Map<String, Pack> KEPT = new LinkedHashMap<>();

    private CandyBox() {
        throw new AssertionError("no instance");
    }

    /**
     * Adds the eater; packs kept by {@link #put(Pack, boolean)} are then delivered to it.
     */
    public static void register(@NonNull Eater eater) {
        List<Pack> kept;
        synchronized (LOCK) {
            if (EATERS.contains(eater)) {
                return;
            }
            EATERS.add(eater);
            kept = new ArrayList<>(KEPT.values());
        }
        if (!kept.isEmpty()) {
            deliver(kept, singleton(eater));
        }
    }

    public static void unregister(@NonNull Eater eater) {
        synchronized (LOCK) {
            EATERS.remove(eater);
        }
    }

    /**
     * Delivers the pack to the eaters registered now.
     */
    public static void put(@NonNull Pack pack) {
        put(pack, true);
    }

    /**
     * @param fleeting true: only the eaters registered now get the pack; false: the pack is also
     *                 kept (replacing an earlier one of its type) and delivered to every eater
     *                 that registers later.
     */
    public static void put(@NonNull Pack pack, boolean fleeting) {
        List<Eater> eaters;
        synchronized (LOCK) {
            if (!fleeting) {
                KEPT.put(pack.getType(), pack);
            }
            eaters = new ArrayList<>(EATERS);
        }
        if (!eaters.isEmpty()) {
            deliver(singleton(pack), eaters);
        }
    }

    private static <T> List<T> singleton(T t) {
        List<T> list = new ArrayList<>(1);
        list.add(t);
        return list;
    }

    private static void deliver(final List<Pack> packs, final List<Eater> eaters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Pack pack : packs) {
                    for (Eater eater : eaters) {
                        boolean registered;
                        synchronized (LOCK) {
                            registered = EATERS.contains(eater);
                        }
                        if (registered) {
                            eater.onEat(pack);
                        }
                    }
                }
            }
        });
    }

    public interface Eater {
        /**
         * Called on the main thread.
         */
        void onEat(@NonNull Pack pack);
    }
}
