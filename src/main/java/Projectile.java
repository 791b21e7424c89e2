/**
 * A thrown object that strikes what it meets; Actor.hitByProjectile takes it like a blow.
 */
public final class Projectile extends Actor {
}
