// Stand-in for DataFixerUpper's Type: an empty marker; the stand-in runs no data fixers.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
