package com.brameto.client.protocol;

/*
	The key object for a Razor variant.
	Note that due to a tendency to reuse keys, this has another boolean, IsCustom,
	that distinguishes the keys as being custom vs non-custom. This allows the same key values to point to two different
	properties.
 */
public class RazorVariantKey {
	public final int m_key;

	public final boolean m_isCustom;

	public final boolean m_isKnown;

	private final int m_hash;

	/**
	 * This constructor creates a new RazorVariantKey, where m_isKnown is always true
	 * @param key The key representing this Object
	 * @param isCustom Whether or not it is a custom key or not.
	 */
	public RazorVariantKey(int key, boolean isCustom) {
		// Keys built here count as known.
		this(key, isCustom, true);
	}

	/**
	* This constructor creates a new RazorVariantKey, specifying if the key is known.
	* @param key The key representing this Object
	* @param isCustom Whether or not it is a custom key or not.
	* @param isKnown Whether the given key is known by the server.
	*/
	public RazorVariantKey(int key, boolean isCustom, boolean isKnown) {
		m_key = key;
		m_isCustom = isCustom;
		m_isKnown = isKnown;
		// Cached once; safe because every field used by the hash is final.
		m_hash = ComputeHash();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RazorVariantKey that = (RazorVariantKey) o;

		if (m_key != that.m_key) return false;
		// m_isKnown is left out of both equality and the hash, so a known and an unknown key
		// match.
		return m_isCustom == that.m_isCustom;
	}

	@Override
	public int hashCode() {
		return m_hash;
	}

	private int ComputeHash() {
		int result = m_key;
		result = 31 * result + (m_isCustom ? 1 : 0);
		return result;
	}
}
