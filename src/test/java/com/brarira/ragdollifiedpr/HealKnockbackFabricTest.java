package com.brarira.ragdollifiedpr;

/** Heal and knockback on Fabric: the same test through LivingEntityMixin. */
class HealKnockbackFabricTest extends HealKnockbackTest {
}
