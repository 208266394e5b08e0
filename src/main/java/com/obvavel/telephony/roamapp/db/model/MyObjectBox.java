/*
 * Builds the binary ObjectBox model for six entities and returns a store builder with each
 * entity's info registered. builder() calls getModel() first, then adds the EntityInfo instances.
 * The entity names, entity ids and property ids in the model have to line up with those classes,
 * as MessageRecord_ and PhoneLocation_ show. Each entity block declares its id and last property
 * id, then its properties and any indexes, and ends with entityDone() before the next block
 * starts.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Entry point that builds the data model and registers all entity classes with a {@link BoxStoreBuilder}.
 */
public class MyObjectBox {

    /**
     * Creates a BoxStoreBuilder for the model and adds all known entities to it.
     *
     * @return the created builder instance
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());

        // Added in the same order as the entity blocks in getModel, not by id: these entities
        // carry ids 2, 1, 3, 6, 4 and 5.
        builder.entity(CallConversation_.__INSTANCE);
        builder.entity(Blacklist_.__INSTANCE);
        builder.entity(CallRecord_.__INSTANCE);
        builder.entity(PhoneLocation_.__INSTANCE);
        builder.entity(MessageConversation_.__INSTANCE);
        builder.entity(MessageRecord_.__INSTANCE);

        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Each call takes an id and a uid. The entity pair equals PhoneLocation's own pair, 6
        // being the highest entity id. The index pair equals the index on PhoneLocation.phone.
        modelBuilder.lastEntityId(6, 3930179567545528035L);
        modelBuilder.lastIndexId(12, 5235586299806051375L);
        // Zero because no entity here declares a relation.
        modelBuilder.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder entityCallConversation = modelBuilder.entity("CallConversation");
        // lastPropertyId repeats the pair of status (13), the highest property id in this entity.
        // Ids need not be contiguous: 6 and 9 do not occur.
        entityCallConversation.id(2, 4298572442613773634L).lastPropertyId(13, 9114327656424876545L);
        // The second argument of property() matches the Java field types in MessageRecord_ and
        // PhoneLocation_: 6 for long, 9 for String, 1 for boolean and 5 for int. Each entity's id
        // property has type 6 and flags 1.
        entityCallConversation.property("id", 6).id(1, 4792924603725506735L).flags(1);
        entityCallConversation.property("callId", 9).id(2, 1644749489564244950L);
        // Index ids 1 to 12 are each used once across all entities. Indexed strings carry flags
        // 2048 or 2080, and the indexed boolean isMissed carries 12. Every other non-id number or
        // boolean carries 4, and unindexed strings have no flags.
        entityCallConversation.property("phone", 9).id(3, 6140979210347844758L).flags(2048).indexId(1, 7437493180120016285L);
        entityCallConversation.property("selfPhone", 9).id(4, 4851020317709435696L);
        entityCallConversation.property("direction", 1).id(5, 5999917517650053273L).flags(4);
        entityCallConversation.property("status", 5).id(13, 9114327656424876545L).flags(4);
        entityCallConversation.property("timestamp", 6).id(7, 81089256800530158L).flags(4);
        entityCallConversation.property("duration", 5).id(8, 7331143336673465926L).flags(4);
        entityCallConversation.property("isMissed", 1).id(12, 2404968169374576555L).flags(12).indexId(2, 1884772821254280041L);
        entityCallConversation.property("userId", 9).id(10, 3987877286335454668L).flags(2048).indexId(3, 8426483776290911719L);
        entityCallConversation.property("serverId", 6).id(11, 2025400547792314525L).flags(4);
        entityCallConversation.entityDone();

        ModelBuilder.EntityBuilder entityBlacklist = modelBuilder.entity("Blacklist");
        entityBlacklist.id(1, 4975061661458413122L).lastPropertyId(3, 3689505836595951187L);
        entityBlacklist.property("id", 6).id(1, 2088290570217579150L).flags(1);
        entityBlacklist.property("phone", 9).id(2, 8958067606048658086L);
        entityBlacklist.property("userId", 9).id(3, 3689505836595951187L);
        entityBlacklist.entityDone();

        ModelBuilder.EntityBuilder entityCallRecord = modelBuilder.entity("CallRecord");
        // As in CallConversation, status holds id 13 and id 6 is absent, so lastPropertyId points
        // at status.
        entityCallRecord.id(3, 357029550737442849L).lastPropertyId(13, 1767809364998966559L);
        entityCallRecord.property("id", 6).id(1, 2152812131198310371L).flags(1);
        entityCallRecord.property("callId", 9).id(2, 3223303285836743798L).flags(2080).indexId(4, 6019310977239127334L);
        entityCallRecord.property("phone", 9).id(3, 3603148905988142690L).flags(2048).indexId(5, 4167562330607940714L);
        entityCallRecord.property("selfPhone", 9).id(4, 8386959880901389689L);
        entityCallRecord.property("direction", 1).id(5, 9142697462139552802L).flags(4);
        entityCallRecord.property("status", 5).id(13, 1767809364998966559L).flags(4);
        entityCallRecord.property("timestamp", 6).id(7, 5539105829170416015L).flags(4);
        entityCallRecord.property("duration", 5).id(8, 3154455980951296362L).flags(4);
        entityCallRecord.property("recordPath", 9).id(9, 8145555690264189394L);
        entityCallRecord.property("userId", 9).id(10, 947719665609543991L).flags(2048).indexId(6, 5314610940037198207L);
        entityCallRecord.property("deleted", 1).id(11, 480712401751834170L).flags(4);
        entityCallRecord.property("serverId", 6).id(12, 828390982888182778L).flags(4);
        entityCallRecord.entityDone();

        ModelBuilder.EntityBuilder entityPhoneLocation = modelBuilder.entity("PhoneLocation");
        // Same id and uid as the pair passed to lastEntityId.
        entityPhoneLocation.id(6, 3930179567545528035L).lastPropertyId(3, 5676134398328970290L);
        entityPhoneLocation.property("id", 6).id(1, 3648452869602572537L).flags(1);
        // Index 12 here is the pair passed to lastIndexId.
        entityPhoneLocation.property("phone", 9).id(2, 8038849353098306154L).flags(2080).indexId(12, 5235586299806051375L);
        entityPhoneLocation.property("location", 9).id(3, 5676134398328970290L);
        entityPhoneLocation.entityDone();

        ModelBuilder.EntityBuilder entityMessageConversation = modelBuilder.entity("MessageConversation");
        entityMessageConversation.id(4, 7134118116043145990L).lastPropertyId(10, 6045933477806351612L);
        entityMessageConversation.property("id", 6).id(1, 3372112010617654138L).flags(1);
        entityMessageConversation.property("callId", 9).id(2, 8732323406176367782L);
        entityMessageConversation.property("phone", 9).id(3, 3759121899462103542L).flags(2048).indexId(7, 5319608387561787909L);
        entityMessageConversation.property("selfPhone", 9).id(4, 886235899046972161L);
        entityMessageConversation.property("direction", 1).id(5, 7428782281179490629L).flags(4);
        entityMessageConversation.property("message", 9).id(6, 6111783958881686017L);
        entityMessageConversation.property("timestamp", 6).id(7, 6182292345917513717L).flags(4);
        entityMessageConversation.property("userId", 9).id(8, 6352112831565841711L).flags(2048).indexId(8, 1381996714394374960L);
        entityMessageConversation.property("unreadCount", 5).id(9, 1913978402915875284L).flags(4);
        entityMessageConversation.property("serverId", 6).id(10, 6045933477806351612L).flags(4);
        entityMessageConversation.entityDone();

        ModelBuilder.EntityBuilder entityMessageRecord = modelBuilder.entity("MessageRecord");
        // Property ids 1 to 11 run without gaps and equal the third arguments of the Property
        // fields in MessageRecord_, so lastPropertyId is serverId's pair.
        entityMessageRecord.id(5, 7069247563969093362L).lastPropertyId(11, 8254904575049699845L);
        entityMessageRecord.property("id", 6).id(1, 6525303597591089638L).flags(1);
        entityMessageRecord.property("callId", 9).id(2, 6929551779659603880L).flags(2080).indexId(9, 1229032065468439193L);
        entityMessageRecord.property("phone", 9).id(3, 1305131449084450497L).flags(2048).indexId(10, 8507112512696074661L);
        entityMessageRecord.property("selfPhone", 9).id(4, 548101906928032671L);
        entityMessageRecord.property("direction", 1).id(5, 5618000118511454542L).flags(4);
        entityMessageRecord.property("message", 9).id(6, 2482280471119301306L);
        entityMessageRecord.property("state", 5).id(7, 8737428208910815226L).flags(4);
        entityMessageRecord.property("timestamp", 6).id(8, 6279645226440663581L).flags(4);
        entityMessageRecord.property("userId", 9).id(9, 3074133577369152383L).flags(2048).indexId(11, 6781397745917976528L);
        entityMessageRecord.property("deleted", 1).id(10, 3671899561742815795L).flags(4);
        entityMessageRecord.property("serverId", 6).id(11, 8254904575049699845L).flags(4);
        entityMessageRecord.entityDone();

        // Returns the model as bytes, which builder() passes to the BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}
