/*
 * Names the seven index kinds: five contributor roles, topics and sections.
 */
package com.WelsaVex.ldshfree.database

/**
 * Index type.
 */
enum class IndexType {
	ADAPTER,
	ARRANGER,
	AUTHOR,
	COMPOSER,
	TOPIC,
	SECTION,
	TRANSLATOR
}
