/*
 * Registers the Jade providers on both sides. The common registration attaches the server data
 * halves, ColonistProvider for both entity classes and the barrel provider for the barrel block
 * entity, while the client registration attaches the tooltip halves by entity and block class.
 * Hive and pond get only client components, as they read the client's block entities directly.
 */
package com.sydaza.sydaza.compat.jade;

import com.sydaza.sydaza.creatures.RucheDeLuciolesBlock;
import com.sydaza.sydaza.entity.IgneenEntity;
import com.sydaza.sydaza.entity.MycilianEntity;
import com.sydaza.sydaza.food.FermentingBarrelBlock;
import com.sydaza.sydaza.food.FermentingBarrelBlockEntity;
import com.sydaza.sydaza.food.FishPondBlock;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin("sydaza")
public class SydazaJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerEntityDataProvider(ColonistProvider.INSTANCE, MycilianEntity.class);
        registration.registerEntityDataProvider(ColonistProvider.INSTANCE, IgneenEntity.class);
        registration.registerBlockDataProvider(BlockProviders.Barrel.INSTANCE, FermentingBarrelBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(ColonistProvider.INSTANCE, MycilianEntity.class);
        registration.registerEntityComponent(ColonistProvider.INSTANCE, IgneenEntity.class);
        // The barrel's tooltip half is keyed on the block class and its data half on the block
        // entity class; without the data half the tooltip finds no keys and shows the barrel as
        // idle.
        registration.registerBlockComponent(BlockProviders.Barrel.INSTANCE, FermentingBarrelBlock.class);
        registration.registerBlockComponent(BlockProviders.Hive.INSTANCE, RucheDeLuciolesBlock.class);
        registration.registerBlockComponent(BlockProviders.Pond.INSTANCE, FishPondBlock.class);
    }
}
