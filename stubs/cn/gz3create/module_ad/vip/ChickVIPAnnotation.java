/*
 * Stand-in for the ad module's VIP marker: marks a method only; the purchase check itself is
 * VipHelper.check.
 */
package cn.gz3create.module_ad.vip;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ChickVIPAnnotation {
}
