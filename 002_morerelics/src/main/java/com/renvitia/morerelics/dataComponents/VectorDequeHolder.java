/*
 * Keeps two parallel bounded queues: positions, and the server levels they belong to. Each list
 * holds at most length entries, with the oldest at the front. addVecAndLevel is the only public
 * method that adds entries, and it appends to both lists together, so index i in one list lines up
 * with index i in the other.
 */
package com.renvitia.morerelics.dataComponents;

import java.util.LinkedList;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class VectorDequeHolder {
    public LinkedList<Vec3> vecList;
    public LinkedList<ServerLevel> levelList;
    public int length;

    public VectorDequeHolder(int length) {
        this.length = length;
        vecList = new LinkedList<>();
        levelList = new LinkedList<>();
    }

    public int getLength() {
        return length;
    }

    public LinkedList<Vec3> getList() {
        return vecList;
    }

    /**
     * Returns null instead of throwing when nothing has been added yet; getOldestLevel does the
     * same.
     */
    public Vec3 getOldestVec() {
        if (vecList.isEmpty()) return null;
        return vecList.getFirst();
    }

    public ServerLevel getOldestLevel() {
        if (levelList.isEmpty()) return null;
        return levelList.getFirst();
    }

    /**
     * At capacity, the oldest entry is dropped before appending. With a length of 0, the first
     * call removes from an empty list and throws NoSuchElementException.
     */
    private void addVec(Vec3 vec) {
        if (vecList.size() == length) {
            vecList.removeFirst();
        }
        vecList.addLast(vec);
    }

    private void addLevel(ServerLevel level) {
        if (levelList.size() == length) {
            levelList.removeFirst();
        }
        levelList.addLast(level);
    }

    public void addVecAndLevel(Vec3 vec, ServerLevel level) {
        addVec(vec);
        addLevel(level);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vecList, levelList, length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        return ((obj instanceof VectorDequeHolder ex) && (this.vecList.equals(ex.vecList) && this.levelList.equals(ex.levelList) && this.length == ex.length));
    }
}
