/*
 * Stand-in for paging-rxjava2 (not served): the Pager's flow as an Rx2 Flowable, through
 * kotlinx-coroutines-rx2.
 */
@file:JvmName("PagingRx")

package androidx.paging.rxjava2

import androidx.paging.Pager
import androidx.paging.PagingData
import io.reactivex.Flowable
import kotlinx.coroutines.rx2.asFlowable

fun <K : Any, V : Any> getFlowable(pager: Pager<K, V>): Flowable<PagingData<V>> = pager.flow.asFlowable()
