/*
 * A category tag type that adds no members beyond CategoryTag.
 */
package com.BriraRio.data;

public class Partner extends CategoryTag {
}
