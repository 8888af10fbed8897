package com.evrebex.myou.update.model;

parcelable Update;
