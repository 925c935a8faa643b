package games.my.mrgs.billing;

/**
 * Settings of the Samsung store billing (SamsungBilling); the game passes none, so it has none yet.
 */
public final class MRGSSamsungBillingParams {
}
