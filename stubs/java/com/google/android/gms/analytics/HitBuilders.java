// Stand-in for Google Play services' HitBuilders (see the class comment).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' HitBuilders: each builder collects one hit's fields, and
 * build() returns them as a map for Tracker.send.
 */
public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {

		private final Map<String, String> fields = new LinkedHashMap<>();

		HitBuilder(String hitType) {
			// This stub stores each field under a plain name such as hitType, category or value,
			// while the real HitBuilders store them under Analytics parameter names such as &t,
			// &ec and &ev, so a map built here has different keys from a real hit.
			fields.put("hitType", hitType);
		}

		@SuppressWarnings("unchecked")
		T set(String name, String value) {
			fields.put(name, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<>(fields);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {

		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}

		public EventBuilder setValue(long value) {
			return set("value", String.valueOf(value));
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {

		public TimingBuilder() {
			super("timing");
		}

		public TimingBuilder setCategory(String category) {
			return set("category", category);
		}

		public TimingBuilder setValue(long milliseconds) {
			return set("value", String.valueOf(milliseconds));
		}

		public TimingBuilder setVariable(String variable) {
			return set("variable", variable);
		}

		public TimingBuilder setLabel(String label) {
			return set("label", label);
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {

		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			return set("description", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return set("fatal", String.valueOf(fatal));
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {

		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId) {
			return set("transactionId", transactionId);
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("affiliation", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("revenue", String.valueOf(revenue));
		}

		public TransactionBuilder setTax(double tax) {
			return set("tax", String.valueOf(tax));
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("shipping", String.valueOf(shipping));
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {

		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setTransactionId(String transactionId) {
			return set("transactionId", transactionId);
		}

		public ItemBuilder setName(String name) {
			return set("name", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("sku", sku);
		}

		public ItemBuilder setCategory(String category) {
			return set("category", category);
		}

		public ItemBuilder setPrice(double price) {
			return set("price", String.valueOf(price));
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("quantity", String.valueOf(quantity));
		}
	}
}
