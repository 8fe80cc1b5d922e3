/*
 * Decides whether a track is free by checking its id against a fixed array of ids and requiring
 * the current time to fall inside the window from PromotionPeriod. getInstance, the way callers
 * reach the single instance, also points the lookup list at that array, so lookups go through a
 * list view of it.
 */
package com.ximalaya.ting.android.aliyun.account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FreeTrackIds {
    /**
     * Arrays.asList keeps this array as the lookup list's backing store, so replacing an element
     * here changes what containsId matches.
     */
    public static Long[] freeTrackIds = new Long[]{
            11435917L, 12166444L, 24422663L, 20260539L, 22291189L, 418783L, 20974886L, 6400409L,
            16252742L, 16873819L, 3051952L, 14338808L, 16876832L, 15746968L, 7371372L, 11501536L,
            4345263L, 4821592L, 15745662L, 7368509L, 6222578L, 8697460L, 5398185L, 16778404L,
            10105195L, 4606389L, 6401070L, 6222157L, 19178548L, 7699476L, 19599515L, 13533115L,
            6817090L, 5008409L, 6235576L, 19107430L, 11469913L, 6223856L, 19212809L, 6228040L,
            5734107L, 8260245L, 14256679L, 7368889L, 6223169L, 18465133L, 23701604L, 13552375L,
            20660303L, 7306877L, 19013366L, 14405528L, 18889859L, 5938428L, 19003298L, 24494164L,
            18947005L, 19226647L, 10646371L, 21642612L, 8992422L, 9000786L, 18250038L, 21927372L,
            15967168L, 5787042L, 6537930L, 13552269L, 11021265L, 5652948L, 5860693L, 5472582L,
            9980216L, 6664704L, 16780933L, 5464678L, 22811789L, 5482201L, 25390096L, 11252512L,
            8272936L, 23941202L, 11921823L, 24664451L, 22608205L, 6419495L, 11438153L, 14783240L,
            20659463L, 6693171L, 18546258L, 21824864L, 12826705L, 14520718L, 20654769L, 22267570L,
            10653646L, 21375015L, 9352091L, 6893131L, 6921828L, 6809101L, 19232895L, 6011533L,
            19227568L, 21529260L, 20120977L, 18562799L, 8980905L, 23519074L, 19061032L, 4633831L,
            8256297L, 6242683L, 6372165L, 15771787L, 14317015L, 7029082L, 6242373L, 22365670L,
            15746471L, 21930570L, 23571206L, 11454158L, 6474136L, 8274153L, 19244095L, 25487398L,
            7308183L, 22457002L, 24037886L, 28878184L, 25406807L, 24848426L, 23444886L, 26538748L,
            23308279L, 23948987L, 30424672L, 22087724L, 11103503L, 11487977L, 18841901L, 7028658L,
            18533898L, 7869508L, 7537863L, 22634218L, 22261630L, 16974153L, 14809289L, 14080643L,
            22261331L, 22190569L, 14665363L, 5391713L, 5528817L, 30416172L, 5932959L, 5080817L,
            10831875L, 11362927L, 11485310L, 7967886L, 5521511L, 5430239L, 12505306L, 8503238L,
            6254571L, 11501634L, 5799770L, 6218667L, 9177514L, 11053603L, 11500083L, 7131715L,
            9066999L, 11247444L, 8274546L, 8426240L, 5697919L, 7305663L, 11035063L, 16896941L,
            15245241L, 14221197L, 8791642L, 11500116L, 9605115L, 13623523L, 5381554L, 19205463L,
            15198277L, 4386550L, 11469973L, 4994395L, 26540153L, 8677450L, 16347179L, 10708936L,
            6374456L, 7875540L, 18892211L, 14191696L, 15125075L, 14870274L, 18549905L, 8291129L,
            18995802L, 5391331L, 22196454L, 30355758L, 30711186L, 23546533L
    };
    /**
     * Starts empty and is replaced by a list view of freeTrackIds on every getInstance call.
     */
    private static List<Long> freeTrackIdList = new ArrayList<>();

    public static FreeTrackIds getInstance() {
        // Reassigning on each call is cheap because Arrays.asList wraps the array without copying
        // it.
        freeTrackIdList = Arrays.asList(freeTrackIds);
        return InstanceHolder.INSTANCE;
    }

    private boolean containsId(long trackId) {
        // The long is boxed to Long and contains compares with equals, so matching is by value;
        // the scan is linear over the array.
        return freeTrackIdList.contains(trackId);
    }

    public boolean isFreeTrack(long trackId) {
        // Both conditions must hold, so a listed id outside the window is not free; because &&
        // short-circuits, the clock is read only for listed ids.
        return containsId(trackId) && PromotionPeriod.getInstance().isWithinPromotionPeriod();
    }

    private static class InstanceHolder {
        static FreeTrackIds INSTANCE = new FreeTrackIds();
    }
}
