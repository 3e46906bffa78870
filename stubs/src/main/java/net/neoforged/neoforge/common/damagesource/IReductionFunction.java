// Stand-in for NeoForge's IReductionFunction: changes a reduction amount of a DamageContainer.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float reductionIn);
}
