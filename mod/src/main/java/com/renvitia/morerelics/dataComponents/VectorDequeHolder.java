/*
 * Records positions with the ServerLevel each belongs to, in two parallel lists that
 * addVecAndLevel keeps in step. Index i of both lists describes one entry, so the oldest accessors
 * return a matching pair.
 */
package com.renvitia.morerelics.dataComponents;

import java.util.LinkedList;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class VectorDequeHolder {

    // Bounded history of positions and their levels; the oldest entry is dropped once full

    public LinkedList<Vec3> vecList;
    public LinkedList<ServerLevel> levelList;
    public int length;


    public VectorDequeHolder(int length){
        this.length = length;
        vecList = new LinkedList<>();
        levelList = new LinkedList<>();
    }

    public int getLength(){
        return this.length;
    }

    public  LinkedList<Vec3> getList(){
        return this.vecList;
    }

    public Vec3 getOldestVec(){
        // Returns null rather than throwing when nothing has been recorded, as getOldestLevel does
        // too.
        if(this.vecList.isEmpty()){
            return null;
        }
        return vecList.getFirst();
    }

    public ServerLevel getOldestLevel(){
        if(this.levelList.isEmpty()){
            return null;
        }
        return levelList.getFirst();
    }

    private void addVec(Vec3 vec){
        // With length 10, the eleventh add removes the first entry, so getOldestVec then returns
        // what was the second.
        if(this.vecList.size() == this.length){
            this.vecList.removeFirst();
        }
        this.vecList.addLast(vec);

    }

    private void addLevel(ServerLevel level){
        if(this.levelList.size() == this.length){
            this.levelList.removeFirst();
        }
        this.levelList.addLast(level);
    }

    /**
     * Both lists trim together only if every add goes through here. The private helpers keep
     * callers from growing one list alone.
     */
    public void addVecAndLevel(Vec3 vec, ServerLevel level){
        this.addVec(vec);
        this.addLevel(level);
    }

    public void clear(){
        this.vecList.clear();
        this.levelList.clear();
    }

    @Override
    public int hashCode() {
        return Objects.hash(vecList, levelList, length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        return obj instanceof VectorDequeHolder other
                && (this.vecList.equals(other.vecList) && this.levelList.equals(other.levelList) && this.length == other.length);
    }
}
