/*
 * Decides the next step toward a planned HTTP route given the route built so far, returning
 * HttpRouteDirector step codes: -1 UNREACHABLE, 0 COMPLETE, 1 CONNECT_TARGET, 2 CONNECT_PROXY, 3
 * TUNNEL_TARGET, 4 TUNNEL_PROXY, 5 LAYER_PROTOCOL. nextStep ranks the plan alone when nothing is
 * connected. Otherwise it sends plans of more than one hop to matchMultiHop and single-hop plans
 * to matchSingleHop. Each helper returns -1 when the current route cannot grow into the plan.
 */
package unnamed;

import org.apache.http.conn.routing.HttpRouteDirector;
import org.apache.http.conn.routing.RouteInfo;
import org.apache.http.util.Args;

public class RouteComparator implements HttpRouteDirector {
    @Override
    public int nextStep(RouteInfo route1, RouteInfo route2) {
        Args.notNull(route1, "Planned route");
        return route2 != null && route2.getHopCount() >= 1 ? (route1.getHopCount() > 1 ? this.matchMultiHop(route1, route2) : this.matchSingleHop(route1, route2)) : this.rankWithoutReference(route1);
    }

    public int matchSingleHop(RouteInfo route, RouteInfo reference) {
        if (reference.getHopCount() > 1) {
            return -1;
        } else if (!route.getTargetHost().equals(reference.getTargetHost())) {
            return -1;
        } else if (route.isSecure() != reference.isSecure()) {
            return -1;
        } else {
            // A null local address in the plan accepts any local address. Otherwise both addresses
            // must match before 0 is returned.
            return route.getLocalAddress() != null && !route.getLocalAddress().equals(reference.getLocalAddress()) ? -1 : 0;
        }
    }

    public int rankWithoutReference(RouteInfo route) {
        // With nothing connected, the first step is connecting to the proxy (2) for multi-hop
        // plans, or to the target (1) otherwise.
        return route.getHopCount() > 1 ? 2 : 1;
    }

    public int matchMultiHop(RouteInfo route, RouteInfo reference) {
        if (reference.getHopCount() <= 1) {
            return -1;
        } else if (!route.getTargetHost().equals(reference.getTargetHost())) {
            return -1;
        } else {
            int hops1 = route.getHopCount();
            int hops2 = reference.getHopCount();
            if (hops1 < hops2) {
                return -1;
            } else {
                // Only hops before the current last hop are compared. Example: plan proxyA,
                // proxyB, target (3 hops) against current proxyA, target (2 hops): hop 0 matches,
                // then 3 > 2 returns 4 to tunnel to the next proxy.
                for(int i = 0; i < hops2 - 1; ++i) {
                    if (!route.getHopTarget(i).equals(reference.getHopTarget(i))) {
                        return -1;
                    }
                }

                if (hops1 > hops2) {
                    return 4;
                } else if (reference.isTunnelled() && !route.isTunnelled() || reference.isLayered() && !route.isLayered()) {
                    return -1;
                } else if (route.isTunnelled() && !reference.isTunnelled()) {
                    return 3;
                } else if (route.isLayered() && !reference.isLayered()) {
                    return 5;
                } else {
                    return route.isSecure() != reference.isSecure() ? -1 : 0;
                }
            }
        }
    }
}
