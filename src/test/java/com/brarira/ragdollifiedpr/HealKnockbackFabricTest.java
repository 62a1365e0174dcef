package com.brarira.ragdollifiedpr;

/** J11 on Fabric: the same test through LivingEntityMixin. */
class HealKnockbackFabricTest extends HealKnockbackTest {
}
