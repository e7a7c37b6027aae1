package net.elrivan.cdiscount.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.dialog.SimpleAlertDialog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.fragments.BaseFragment;
import net.elrivan.cdiscount.fragments.SplashDeviceErrorFragment;
import net.elrivan.cdiscount.fragments.SplashFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;
import net.elrivan.cdiscount.helpers.ConnectivityHelper;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.rest.HttpMethod;
import net.elrivan.cdiscount.rest.RestAsyncTask;
import net.elrivan.cdiscount.rest.RestResponse;

/**
 * L'activity de démarrage du mobile.
 */
public class SplashActivity extends BaseActivity implements SplashFragment.SplashFragmentListener, SplashDeviceErrorFragment.SplashDeviceErrorFragmentListener
{

    /**
     * Indicateur pour savoir si le callback a été appelé.
     */
    boolean mCallbackCalled;

    /**
     * Indicateur pour savoir si le délai minimal d'affichage du splash est écoulé.
     */
    boolean mDelayExhausted;

    /**
     * The launcher guard below runs before any state is set up. Every later step assumes this
     * instance stays alive.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setContentView(R.layout.activity_splash);
        // A launcher relaunch while the task already holds other activities finishes this instance
        // instead of starting the checks again over the existing task.
        if (!isTaskRoot())
        {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null &&
                    intentAction.equals(Intent.ACTION_MAIN))
            {
                DebugLog.w(getClass().getSimpleName(), "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                // Returning here keeps a finished instance from starting server requests.
                return;
            }
        }
        // These flags are not saved, so every creation starts them false and restarts the whole
        // check sequence.
        mCallbackCalled = false;
        mDelayExhausted = false;
        // Si c'est pas une sauvegarde alors on affiche le splash.
        if (savedInstanceState == null)
        {
            // On recreation the fragment manager restores the splash fragment under the same tag,
            // so adding it again would stack a duplicate.
            final SplashFragment fragment = BaseFragment.newInstance(SplashFragment.class, null);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.right_in,
                            R.anim.left_out,
                            R.anim.right_in,
                            R.anim.left_out)
                    .add(R.id.layout_fragment_container, fragment, SplashFragment.class.getSimpleName())
                    .commit();
            // Runs the add at once so the tag lookup in displayNoConnection finds the fragment
            // even when checkServers fails synchronously just below.
            getSupportFragmentManager().executePendingTransactions();
        }
        // Sequence: connectivity, integration status, SaaS status, then configuration. Each step
        // runs only after the previous one succeeds, and any failure ends in the no-connection
        // state.
        checkServers();
    }

    /**
     * Vérifie si les serveurs sont accessibles.
     */
    private void checkServers()
    {
        DebugLog.d(getClass().getSimpleName(), "checkServers");
        if (!ConnectivityHelper.isConnectionAvailable(this))
        {
            SimpleAlertDialog.show(
                    this,
                    R.string.login_title_connection_not_available,
                    R.string.login_msg_connection_not_available,
                    R.string.ok);
            displayNoConnection();
        }
        else
        {
            checkElrivanForBca();
        }
    }

    /**
     * Vérifie si les serveurs d'intégration sont accessibles.
     */
    private void checkElrivanForBca()
    {
        DebugLog.d(getClass().getSimpleName(), "checkElrivanForBca");
        final Bundle args = new Bundle();
        args.putParcelable("ARG_URI", Uri.parse("https://integration-services.example/v1/status?database=false&filesystem=false"));
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.GET);
        new RestAsyncTask(this)
        {
            // The cast assumes the task's activity is this SplashActivity.
            @Override
            protected void onPostExecute(RestResponse result)
            {
                ((SplashActivity) getActivity()).onCheckElrivanForBcaCallback(result);
            }
        }.execute(args);
    }

    /**
     * Callback du retour de la vérification des serveurs d'intégration.
     *
     * @param response la réponse HTTP.
     */
    public void onCheckElrivanForBcaCallback(final RestResponse response)
    {
        if (response.isOk())
        {
            checkElrivanSaas();
        }
        else
        {
            DebugLog.e(getClass().getSimpleName(), "Problème d'accès au serveur Acme for BCA");
            displayNoConnection();
        }
    }

    /**
     * Vérifie si les serveurs SaaS sont accessibles.
     */
    private void checkElrivanSaas()
    {
        DebugLog.d(getClass().getSimpleName(), "checkElrivanSaas");
        final Bundle args = new Bundle();
        args.putParcelable("ARG_URI", Uri.parse("https://trusted-services.example/v1/status?database=false&filesystem=false"));
        args.putSerializable("ARG_HTTP_METHOD", HttpMethod.GET);
        new RestAsyncTask(this)
        {
            @Override
            protected void onPostExecute(RestResponse result)
            {
                ((SplashActivity) getActivity()).onCheckElrivanSaasCallback(result);
            }
        }.execute(args);
    }

    /**
     * Callback du retour de la vérification des serveurs SaaS.
     *
     * @param response la réponse HTTP.
     */
    public void onCheckElrivanSaasCallback(final RestResponse response)
    {
        if (response.isOk())
        {
            getConfiguration();
        }
        else
        {
            DebugLog.e(getClass().getSimpleName(), "Problème d'accès au serveur Acme Saas");
            displayNoConnection();
        }
    }

    /**
     * Récupère la configuration.
     */
    private void getConfiguration()
    {
        DebugLog.d(getClass().getSimpleName(), "getConfiguration");
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final boolean bHasAutoFocus = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        UserManager.getInstance().initDevice(dm, Build.MODEL, bHasAutoFocus);
        final Bundle args = UserManager.getInstance().prepareGetConfiguration();
        // Le splash doit durer au moins 2 secondes.
        // Posted before the request starts, so the 2000 ms counts from the request. With a 500 ms
        // reply the user leaves at 2000 ms; with a 3000 ms reply, at 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                mDelayExhausted = true;
                goToWelcome();
            }
        }, 2000);
        new RestAsyncTask(this)
        {
            @Override
            protected void onPostExecute(RestResponse result)
            {
                ((SplashActivity) getActivity()).onGetConfigurationCallback(result);
            }
        }.execute(args);
    }

    /**
     * Callback de récupération de la configuration.
     *
     * @param response la réponse HTTP.
     */
    public void onGetConfigurationCallback(final RestResponse response)
    {
        final UserManager userManager = UserManager.getInstance();
        if (response.isOk())
        {
            userManager.processGetConfigurationCallback(response.getData());
            if (userManager.getDevice().isAccepted())
            {
                // Set only for an accepted device, so a refused device never reaches the welcome
                // screen, even after the delay.
                mCallbackCalled = true;
                goToWelcome();
            }
            else
            {
                goToDeviceError();
            }
        }
        else
        {
            displayNoConnection();
        }
    }

    /**
     * Navigue vers la 'WelcomeActivity' une fois la configuration reçue et le délai écoulé.
     */
    private void goToWelcome()
    {
        // Both the delay runnable and the configuration callback call this, and only the later of
        // the two navigates. Once it has, a delay left from a retry finds the splash finishing.
        if (mCallbackCalled && mDelayExhausted && !isFinishing())
        {
            ActivityHelper.start(this, WelcomeActivity.class);
            finish();
        }
    }

    /**
     * Navigue vers le 'SplashDeviceErrorFragment'.
     */
    private void goToDeviceError()
    {
        FragmentHelper.replace(this, SplashDeviceErrorFragment.class);
    }

    /**
     * The flags are not reset here. If an earlier attempt already passed the delay, a successful
     * retry leaves as soon as the configuration arrives.
     */
    @Override
    public void onSplashRetry()
    {
        displayWaiting();
        checkServers();
    }

    /**
     * Met le splash en mode "Waiting".
     */
    private void displayWaiting()
    {
        DebugLog.d(getClass().getSimpleName(), "displayWaiting");
        final SplashFragment splashFragment = (SplashFragment) getSupportFragmentManager().findFragmentByTag(SplashFragment.class.getSimpleName());
        // The splash fragment may be missing, for example after goToDeviceError replaced it, so
        // the lookup can return null.
        if (splashFragment != null)
        {
            splashFragment.displayWaiting();
        }
    }

    /**
     * Met le splash en mode "No Connection".
     */
    private void displayNoConnection()
    {
        DebugLog.d(getClass().getSimpleName(), "displayNoConnection");
        final SplashFragment splashFragment = (SplashFragment) getSupportFragmentManager().findFragmentByTag(SplashFragment.class.getSimpleName());
        if (splashFragment != null)
        {
            splashFragment.displayNoConnection();
        }
    }

    /**
     * Back is ignored while the splash is shown.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onSplashDeviceErrorGoToCdiscount()
    {
        ActivityHelper.goToUrl(this, "http://www.retailer.example/card?org=shop&int=pro&vis=appli&cnl=web");
    }
}
