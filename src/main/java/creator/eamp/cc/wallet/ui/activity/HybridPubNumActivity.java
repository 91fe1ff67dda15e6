/*
 * Hosts the wallet screen as one fragment in hybrid_content and passes a "pay" flag from new
 * intents on to it. onCreate inflates the layout and calls initView, which reuses a restored
 * WalletFragment or makes a new one before switchFragment shows it. onNewIntent asks that fragment
 * to reload its balance.
 */
package creator.eamp.cc.wallet.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import creator.eamp.cc.wallet.R;
import creator.eamp.cc.wallet.ui.fragment.WalletFragment;

public class HybridPubNumActivity extends AppCompatActivity {

    private WalletFragment walletFragment;
    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hybrid_pubnum);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(intent!=null){
            String flag=intent.getStringExtra("flag");
            // A flag of "pay" re-queries the balance; other flags, or a fragment not yet created,
            // are ignored.
            if("pay".equals(flag)&&walletFragment!=null){
                walletFragment.queryBalance();
            }
        }
        super.onNewIntent(intent);
    }

    private void initView(){
        //重建时沿用恢复出来的钱包页，不再另加一个
        walletFragment=(WalletFragment) getSupportFragmentManager().findFragmentById(R.id.hybrid_content);
        if(walletFragment==null){
            walletFragment=new WalletFragment();
        }
        switchFragment(walletFragment,null);
    }

    /**
     * Hides fromFt only if attached, then shows toFt if it is already added (the restored case) or
     * adds it otherwise, so it is never added twice; everything goes in one commit.
     */
    private void switchFragment(Fragment toFt, Fragment fromFt){
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        if(fromFt!=null&&fromFt.isAdded()){
            ft.hide(fromFt);
        }
        if(toFt != null){
            if(toFt.isAdded()){
                ft.show(toFt);
            }else{
                ft.add(R.id.hybrid_content,toFt);
            }
        }
        contentFragment=toFt;
        ft.commit();
    }
}
