// Stand-in for Minecraft's LivingEntity (not shipped with the mod): health, absorption, hands, attributes, and the hurt, heal, knockback and death paths with the loader's hooks where the real game calls them.
package net.minecraft.world.entity;

import host.Hooks;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps health, absorption and two hand slots, and sends damage through the loader hooks. Unlike
 * the game, hurtServer applies no armor or effects, and it rejects every hit while invulnerable
 * instead of applying only the excess over the last hit. A totem here only sets health to 1, and
 * death only sets a flag.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final RandomSource random = RandomSource.create();
    private float health = 20.0F;
    private float absorption;
    private boolean dead;
    public int invulnerableTime;
    public float yBodyRot;

    protected LivingEntity(Level level, UUID uuid, String name, int id) {
        super(level, uuid, name, id);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(Attributes.MAX_HEALTH));
        attributes.put(Attributes.MOVEMENT_SPEED, new AttributeInstance(Attributes.MOVEMENT_SPEED));
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttribute(Attributes.MAX_HEALTH).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float value) {
        health = Math.max(0.0F, Math.min(getMaxHealth(), value));
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float value) {
        absorption = Math.max(0.0F, value);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isDeadOrDying() && !dead;
    }

    public RandomSource getRandom() {
        return random;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public void heal(float amount) {
        if (Hooks.heal(this, amount)) {
            setHealth(health + amount);
        }
    }

    public void knockback(double strength, double x, double z) {
        if (Hooks.knockback(this)) {
            // Adds the push and 0.4 upward to the current motion, whether or not the entity is on
            // the ground. The game instead halves the old motion, caps the lift on the ground and
            // scales the strength by knockback resistance.
            Vec3 push = new Vec3(x, 0.0, z).normalize().scale(-strength);
            setDeltaMovement(getDeltaMovement().add(push.x, 0.4, push.z));
        }
    }

    /** The server's hurt path: loader hooks, absorption, health, totem, death. */
    public boolean hurtServer(Level level, DamageSource source, float amount) {
        if (isDeadOrDying() || dead) {
            return false;
        }
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        if (!Hooks.incomingDamage(this, source, amount)) {
            return false;
        }
        float damage = Hooks.damagePre(this, source, amount);
        float absorbed = Math.min(absorption, damage);
        absorption -= absorbed;
        damage -= absorbed;
        health = Math.max(0.0F, health - damage);
        invulnerableTime = 20;
        if (isDeadOrDying() && Hooks.allowDeath(this, source, amount) && !useTotem(source)) {
            die(source);
        }
        return true;
    }

    private boolean useTotem(DamageSource source) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            if (getItemInHand(hand).is(Items.TOTEM_OF_UNDYING)) {
                setItemInHand(hand, ItemStack.EMPTY);
                setHealth(1.0F);
                Hooks.log(this + " used a totem of undying");
                return true;
            }
        }
        return false;
    }

    public void die(DamageSource source) {
        if (dead || !Hooks.death(this, source)) {
            return;
        }
        dead = true;
        Hooks.died(this, source);
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }
}
