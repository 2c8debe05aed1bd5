/*
 * Collection subtype that adds head-of-queue insert, inspect and remove operations.
 */
package com.melvilio.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {

	boolean add(E o);

	E element();

	boolean offer(E o);

	E peek();

	E poll();

	E remove();

}
