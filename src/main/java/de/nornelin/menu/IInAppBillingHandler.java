package de.nornelin.menu;

/**
 * In-app purchases of the mobile builds; this program has none (FactoryImpl returns null).
 */
public interface IInAppBillingHandler {
}
